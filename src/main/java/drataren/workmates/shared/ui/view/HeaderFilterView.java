/*
 * A horizontal filter bar of text chips plus a reset label. bindFilter inflates one chip per
 * Filter and keeps a FilterHolder for each in _holders, in the same order as the chips in
 * _filterView. The click handler finds the holder by the chip's position among _filterView's
 * children. Plain chips toggle their own selection, and in single mode selecting one clears the
 * rest. Menu chips keep their state and just report it. The reset label is drawn white while some
 * filter is selected and in the reset color otherwise, and tapping it clears every chip and calls
 * the reset callback.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;
import rx.functions.Action2;

public class HeaderFilterView extends LinearLayout {
    /**
     * Stays index-aligned with _filterView's children, because bindFilter adds a chip to both
     * lists or to neither.
     */
    private final List<FilterHolder> _holders = new ArrayList<>();
    /**
     * _bgSelectedColor holds a drawable resource id, passed to setBackgroundResource, not a color
     * value.
     */
    private final int _whiteColor, _resetColor, _bgSelectedColor, _selectedColor;
    private Action2<Integer, Boolean> _onItemAction;
    private Action0 _onResetAction;
    private TextView _txtReset;
    private ViewGroup _filterView;
    private boolean _isSingle;
    private View.OnClickListener _onResetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _resetFilter();
        }
    };

    /**
     * Puts the reset label back in its idle color, restores every chip to its white, unselected
     * look, then notifies the listener.
     */
    private void _resetFilter() {
        _txtReset.setTextColor(_resetColor);
        for (FilterHolder holder : _holders) {
            holder.resetFilter(_whiteColor);
        }

        if (_onResetAction != null) {
            _onResetAction.call();
        }
    }

    private View.OnClickListener _onFilterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOfChild returns -1 for a view that isn't a child. That case and any index past
            // the holders are ignored.
            final int index = _filterView.indexOfChild(v);
            if (index <= -1 || index >= _holders.size()) {
                return;
            }

            final FilterHolder holder = _holders.get(index);

            // Menu chips skip the toggle. Their selection changes only through setCurrentFilter or
            // the clear methods.
            if (!holder.isMenuFilter()) {
                if (holder.isSelected()) {
                    holder.resetFilter(_whiteColor);
                    boolean isSelected = false;
                    // Stops at the first chip still selected. For example, with A and B selected,
                    // tapping A clears A, finds B, and keeps the reset label white.
                    for (FilterHolder selectedFilter : _holders) {
                        isSelected = selectedFilter.isSelected();
                        if (isSelected) {
                            break;
                        }
                    }
                    _txtReset.setTextColor(isSelected ? _whiteColor : _resetColor);
                } else {
                    if (_isSingle) {
                        // Single mode clears every other chip before this one is marked, so at
                        // most one plain chip stays selected.
                        for (FilterHolder selectedFilter : _holders) {
                            if (selectedFilter == holder) {
                                continue;
                            }

                            selectedFilter.resetFilter(_whiteColor);
                        }
                    }
                    // Passing null text keeps the chip's label. This call also turns the reset
                    // label white.
                    setCurrentFilter(index, null);
                }
            }

            if (_onItemAction != null) {
                // The flag is the state after the tap. For a menu chip it is its unchanged current
                // state.
                _onItemAction.call(index, holder.isSelected());
            }
        }
    };

    public HeaderFilterView(Context context) {
        this(context, null);
    }

    public HeaderFilterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderFilterView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public HeaderFilterView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The four-argument LinearLayout constructor exists only from API 21 on.
        super(context, attrs, defStyle, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.header_filter_view, this);

        _whiteColor = getResources().getColor(R.color.white);
        _resetColor = getResources().getColor(R.color.reset_filter_text_color);
        _bgSelectedColor = R.drawable.filter_bar_option_round;
        _selectedColor = getResources().getColor(R.color.task_detail_title_color);

        _txtReset = (TextView) findViewById(R.id.txtReset);
        _filterView = (ViewGroup) findViewById(R.id.filterView);
        _txtReset.setOnClickListener(_onResetClickListener);
    }

    /**
     * Checks visibility, not selection. It returns false for an empty bar or when every chip is
     * hidden.
     */
    public boolean hasFilter() {
        for (int i = 0; i < _filterView.getChildCount(); i++) {
            if (_filterView.getChildAt(i).getVisibility() == View.VISIBLE)
                return true;
        }
        return false;
    }

    /**
     * The flag only recolors the reset label. No chip state changes.
     */
    public void showReset(boolean isHasCurrentFilter) {
        _txtReset.setTextColor(isHasCurrentFilter ? _whiteColor : _resetColor);
    }

    public void resetFilter() {
        _resetFilter();
    }

    /**
     * Rebuilding discards all selection state. A null or empty array leaves an empty bar, and the
     * reset label color is left as it was.
     */
    public void bindFilter(Filter[] textFilters) {
        _holders.clear();
        _filterView.removeAllViews();

        if (textFilters == null || textFilters.length == 0) {
            return;
        }

        for (int i = 0; i < textFilters.length; i++) {
            final Filter filter = textFilters[i];
            TextView textView;

            // attachToRoot is false, so the chip gets _filterView's layout params without being
            // added yet. It is added explicitly below, once it is known to be a TextView.
            final View view = LayoutInflater.from(getContext()).inflate(R.layout.header_filter_item_view, _filterView, false);
            textView = (view instanceof TextView) ? (TextView) view : null;
            if (textView == null)
                continue;

            textView.setTag(i);
            textView.setText(filter.text);
            textView.setTextColor(getResources().getColor(R.color.white));
            textView.setOnClickListener(_onFilterClickListener);

            if (filter.isMenu)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down_white, 0);

            _filterView.addView(view);
            _holders.add(new FilterHolder(textView, filter));
        }
    }

    /**
     * Clears one chip but leaves the reset label color unchanged, even if no chip is still
     * selected.
     */
    public void clearCurrentFilter(int index) {
        if (index <= -1 || index >= _holders.size())
            return;

        final FilterHolder holder = _holders.get(index);
        holder.resetFilter(_whiteColor);
    }

    /**
     * Works on _filterView's child index through UIHelper. showFilterByIndex below goes through
     * the holder instead, and both reach the same chip because the lists are aligned.
     */
    public void showFilter(int index, boolean isShow) {
        if (index < 0 || index >= _filterView.getChildCount())
            return;
        UIHelper.setVisibility(_filterView.getChildAt(index), isShow);
    }

    public void showFilterByIndex(int index, boolean isShow) {
        if (index <= -1 || index >= _holders.size())
            return;
        _holders.get(index).showFilter(isShow);
    }

    /**
     * Marks the chip selected and turns the reset label white. Null or empty text keeps the chip's
     * current label.
     */
    public void setCurrentFilter(int index, String text) {
        if (index <= -1 || index >= _holders.size())
            return;

        _txtReset.setTextColor(_whiteColor);
        final FilterHolder holder = _holders.get(index);
        holder.setFilter(text, _selectedColor, _bgSelectedColor);
    }

    /**
     * Unboxing a null Boolean throws, so callers must pass a value.
     */
    public void setSingle(Boolean isSingle) {
        _isSingle = isSingle;
    }

    public void setResetListener(Action0 onReset) {
        _onResetAction = onReset;
    }

    public void setItemListener(Action2<Integer, Boolean> onItem) {
        _onItemAction = onItem;
    }

    /**
     * Pairs one chip with its Filter and tracks whether that chip is selected. The on-screen look
     * is restored from the Filter's text and isMenu flag.
     */
    protected static class FilterHolder {
        private Filter _filter;
        private boolean _isSelected;
        private TextView _textView;

        public FilterHolder(TextView textView, Filter filter) {
            _filter = filter;
            _textView = textView;
        }

        public void showFilter(boolean isShow) {
            if (_textView != null) {
                _textView.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Restores the original label, so any text set by setFilter is discarded. It also removes
         * the background and, for menu chips, puts back the white caret.
         */
        public void resetFilter(int textColor) {
            _isSelected = false;
            _textView.setBackground(null);
            _textView.setText(_filter.text);
            _textView.setTextColor(textColor);
            if (_filter.isMenu)
                _textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down_white, 0);
        }

        public boolean isSelected() {
            return _isSelected;
        }

        public boolean isMenuFilter() {
            return _filter.isMenu;
        }

        /**
         * For menu chips, the dark caret replaces the white one and is tinted with the text color.
         * getCompoundDrawables returns left, top, right and bottom, so only the non-null right
         * slot is tinted.
         */
        public void setFilter(String text, int textColor, int bgResource) {
            _isSelected = true;
            _textView.setTextColor(textColor);
            _textView.setBackgroundResource(bgResource);
            if (!StringHelper.isEmpty(text))
                _textView.setText(text);

            if (_filter.isMenu) {
                _textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_carrot_down, 0);
                final Drawable[] drawables = _textView.getCompoundDrawables();
                for (Drawable drawable : drawables) {
                    if (drawable != null)
                        drawable.setTint(textColor);
                }
            }
        }
    }

    /**
     * code stays null when the two-argument constructor is used.
     */
    public static class Filter {
        public String code, text;
        public boolean isMenu;

        public Filter(String text, boolean isMenu) {
            this.text = text;
            this.isMenu = isMenu;
        }

        public Filter(String code, String text, boolean isMenu) {
            this.code = code;
            this.text = text;
            this.isMenu = isMenu;
        }
    }
}
