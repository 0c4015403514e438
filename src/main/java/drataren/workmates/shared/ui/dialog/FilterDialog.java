/*
 * Builds the sheet in code: a header of Clear, title and Apply above a scrolling column of rows.
 * _filters and _rows share indexes, one check mark per filter, while _selected holds the chosen
 * filters. Every selection change goes through _setSelected, which keeps that list and the check
 * marks in step.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import drataren.workmates.R;

import rx.functions.Action1;

/**
 * A bottom sheet of filters, optionally in named groups, any number of which can be selected.
 * Apply hands the selected filters to the apply listener; Clear unselects them all.
 */
public class FilterDialog extends BottomSheetDialog {
    /**
     * One filter: its icon (0 for none), text, key, and an optional background of its icon.
     */
    public static class Filter {
        public final int icon;
        public final String text;
        public final String key;
        public final int background;

        public Filter(int icon, String text, String key) {
            this(icon, text, key, 0);
        }

        public Filter(int icon, String text, String key, int background) {
            this.icon = icon;
            this.text = text;
            this.key = key;
            this.background = background;
        }
    }

    /**
     * Filter defines no equals of its own, so contains, remove and indexOf on these lists match
     * the same Filter object, not one with the same key.
     */
    private final List<Filter> _filters = new ArrayList<>();
    private final List<Filter> _selected = new ArrayList<>();
    /**
     * Holds each row's check mark view, at the same index as its filter in _filters.
     */
    private final List<View> _rows = new ArrayList<>();
    private final TextView _txtTitle;
    protected final LinearLayout filterContentView;
    /**
     * Null until set; Apply then just dismisses.
     */
    private Action1<List<Filter>> _applyListener;

    public FilterDialog(Context context) {
        super(context);
        int padding = _dp(16);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        TextView txtClear = _text("Clear", R.color.colorPrimary);
        _txtTitle = _text(null, R.color.darkText);
        _txtTitle.setGravity(Gravity.CENTER);
        _txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        TextView txtApply = _text("Apply", R.color.colorPrimary);
        txtApply.setTypeface(Typeface.DEFAULT_BOLD);
        // Clear and Apply are a finger's size, whatever room the title takes
        for (TextView button : new TextView[]{txtClear, txtApply}) {
            button.setMinimumWidth(_dp(48));
            button.setMinimumHeight(_dp(48));
            button.setGravity(Gravity.CENTER);
        }
        header.addView(txtClear);
        // Zero width with weight 1 gives the title all the room between Clear and Apply.
        header.addView(_txtTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        header.addView(txtApply);
        rootView.addView(header);

        ScrollView scrollView = new ScrollView(context);
        filterContentView = new LinearLayout(context);
        filterContentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(filterContentView);
        rootView.addView(scrollView);
        setContentView(rootView);

        txtClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear unselects in place and leaves the sheet open, without telling the apply
                // listener.
                clearFilter();
            }
        });
        txtApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets a newly built list, so changing it does not touch the dialog's
                // selection.
                if (_applyListener != null) _applyListener.call(getSelectedFilters());
                dismiss();
            }
        });
    }

    private int _dp(int value) {
        // Converts dp to pixels by the screen density, truncating: 16 dp at density 1.5 gives 24.
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    private TextView _text(String text, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getContext().getResources().getColor(colorRes));
        return textView;
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setApplyListener(Action1<List<Filter>> applyListener) {
        _applyListener = applyListener;
    }

    /**
     * Replaces all filters (and groups) with these.
     */
    public void setFilters(List<Filter> filters) {
        // Selection and check marks go with the old rows, and removeAllViews also takes out group
        // headings.
        _filters.clear();
        _selected.clear();
        _rows.clear();
        filterContentView.removeAllViews();
        addFilters(filters);
    }

    /**
     * Adds only a heading view, not tracked with the filters; it sits above whatever filters are
     * added after it.
     */
    public void addGroupFilter(String name) {
        TextView txtGroup = _text(name, R.color.colorPrimary);
        txtGroup.setTypeface(Typeface.DEFAULT_BOLD);
        txtGroup.setPadding(_dp(16), _dp(16), _dp(16), _dp(4));
        filterContentView.addView(txtGroup);
    }

    public void addFilters(List<Filter> filters) {
        if (filters == null) return;
        for (final Filter filter : filters) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(_dp(16), _dp(12), _dp(16), _dp(12));
            // An icon view, 24 dp square, is added only when there is an icon or a background;
            // rows without one start with the text.
            if (filter.icon != 0 || filter.background != 0) {
                ImageView imgIcon = new ImageView(getContext());
                if (filter.icon != 0) imgIcon.setImageResource(filter.icon);
                if (filter.background != 0) imgIcon.setBackgroundResource(filter.background);
                row.addView(imgIcon, new LinearLayout.LayoutParams(_dp(24), _dp(24)));
            }
            TextView txtText = _text(filter.text, R.color.darkText);
            txtText.setPadding(_dp(16), 0, 0, 0);
            row.addView(txtText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView txtCheck = _text("\u2713", R.color.colorPrimary);
            // INVISIBLE rather than GONE keeps the mark's width, so the text does not shift when a
            // row is checked.
            txtCheck.setVisibility(View.INVISIBLE);
            row.addView(txtCheck);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap toggles: a selected filter is unselected, and the reverse.
                    _setSelected(filter, !_selected.contains(filter));
                }
            });
            _filters.add(filter);
            _rows.add(txtCheck);
            filterContentView.addView(row);
        }
    }

    private void _setSelected(Filter filter, boolean selected) {
        // The contains check keeps a filter from being listed twice when it is selected again.
        if (selected && !_selected.contains(filter)) _selected.add(filter);
        if (!selected) _selected.remove(filter);
        // Finds the row by the filter's index in _filters, so the filter must already have been
        // added through addFilters.
        _rows.get(_filters.indexOf(filter)).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void clearFilter() {
        for (Filter filter : _filters) _setSelected(filter, false);
    }

    /**
     * Selects the filters with these keys (the others keep their state).
     */
    public void selectFilters(Collection<String> keys) {
        if (keys == null) return;
        for (Filter filter : _filters) {
            // Matches by key; filters whose key is absent keep their state, so clearFilter must
            // come first to select exactly these.
            if (keys.contains(filter.key)) _setSelected(filter, true);
        }
    }

    public List<Filter> getSelectedFilters() {
        List<Filter> selected = new ArrayList<>();
        // Walks _filters rather than _selected, so the result follows the order of the rows, not
        // the order of taps.
        for (Filter filter : _filters) {
            if (_selected.contains(filter)) selected.add(filter);
        }
        return selected;
    }

    public List<String> getFilterKeys() {
        List<String> keys = new ArrayList<>();
        for (Filter filter : getSelectedFilters()) keys.add(filter.key);
        return keys;
    }
}
