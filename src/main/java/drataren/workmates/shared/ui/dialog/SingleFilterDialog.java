/*
 * Builds a header of a back mark and a title above a column of option rows, each a text with a
 * hidden description below it. _holders maps each key to its two text views in the order they were
 * added, and selectKey and selectDesc restyle rows through it. A tap only passes its key to
 * onItemSelected; showing that option as selected is left to selectKey.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import drataren.workmates.R;

/**
 * A bottom sheet of options of which one is selected; a tap on an option goes to onItemSelected.
 * An option can show a description under its text.
 */
public abstract class SingleFilterDialog<T> extends BottomSheetDialog {
    protected final TextView txtBack;
    protected final TextView txtTitle;
    private final LinearLayout _contentView;
    /**
     * Index 0 of each array is the option's text, and index 1 is its description.
     */
    private final Map<T, TextView[]> _holders = new LinkedHashMap<>();

    public SingleFilterDialog(Context context) {
        super(context);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(context.getResources().getColor(R.color.white));

        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = _dp(16);
        header.setPadding(padding, padding, padding, padding);
        txtBack = _text("\u2039", R.color.colorPrimary);
        txtTitle = _text(null, R.color.darkText);
        txtTitle.setGravity(Gravity.CENTER);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        header.addView(txtBack);
        header.addView(txtTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        rootView.addView(header);

        _contentView = new LinearLayout(context);
        _contentView.setOrientation(LinearLayout.VERTICAL);
        rootView.addView(_contentView);
        setContentView(rootView);

        txtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back mark only closes the sheet; no option is chosen.
                dismiss();
            }
        });
    }

    /**
     * Converts dp to pixels by density, truncating; 16 dp at density 2 is 32.
     */
    private int _dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    private TextView _text(String text, int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(getContext().getResources().getColor(colorRes));
        return textView;
    }

    /**
     * Adds an option.
     */
    protected void addHolder(final T key, String text) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(_dp(16), _dp(12), _dp(16), _dp(12));
        TextView txtText = _text(text, R.color.darkText);
        TextView txtDesc = _text(null, R.color.colorPrimary);
        txtDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // GONE, so an option without a description takes no extra height.
        txtDesc.setVisibility(View.GONE);
        row.addView(txtText);
        row.addView(txtDesc);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemSelected(key);
            }
        });
        // A key added again points to the newer row only; the older row stays on screen and still
        // reports the key when tapped.
        _holders.put(key, new TextView[]{txtText, txtDesc});
        _contentView.addView(row);
    }

    protected void selectKey(T key) {
        for (Map.Entry<T, TextView[]> entry : _holders.entrySet()) {
            // Compares by equals with nulls handled, so a null key selects an option added with a
            // null key; every other option goes back to plain dark text.
            boolean selected = entry.getKey() == null ? key == null : entry.getKey().equals(key);
            entry.getValue()[0].setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            entry.getValue()[0].setTextColor(getContext().getResources().getColor(selected ? R.color.colorPrimary : R.color.darkText));
        }
    }

    /**
     * Shows desc under the option of key and clears the others' descriptions; a null key clears
     * them all.
     */
    protected void selectDesc(T key, String desc) {
        for (Map.Entry<T, TextView[]> entry : _holders.entrySet()) {
            // Unlike selectKey, a null key matches nothing here, including an option added with a
            // null key.
            boolean match = key != null && key.equals(entry.getKey());
            entry.getValue()[1].setText(match ? desc : null);
            entry.getValue()[1].setVisibility(match ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract void onItemSelected(T value);
}
