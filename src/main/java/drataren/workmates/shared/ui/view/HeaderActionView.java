/*
 * Builds a horizontal header in code from five text views added in order: back, cancel, title,
 * count and action. The title takes the spare width through its layout weight, and the others wrap
 * their text. Back and cancel share one listener that calls the cancel action. The action's
 * listener checks _actionEnabled. _applyColors applies the shared text colour and the action's
 * alpha, so it runs after every change to _textColor or _actionEnabled.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

/**
 * A screen header: back or cancel on the left, the title, and an action (with an optional count)
 * on the right. The action can be disabled, which greys it out and ignores taps.
 */
public class HeaderActionView extends LinearLayout {
    private final TextView _txtBack;
    private final TextView _txtCancel;
    private final TextView _txtTitle;
    private final TextView _txtNumber;
    private final TextView _txtAction;
    private Action0 _onAction;
    private Action0 _onCancel;
    private boolean _actionEnabled = true;
    private int _textColor;

    public HeaderActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = _dp(12);
        setPadding(padding, padding, padding, padding);
        // This is the colour of back, cancel, count and action until setTextColor; the title gets
        // its own colour below.
        _textColor = getResources().getColor(R.color.colorPrimary);

        // Back starts hidden and cancel shown; showBack and showCancel switch each one separately,
        // so both can be visible at once.
        _txtBack = _addText("\u2039", 0);
        _txtBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        _txtBack.setVisibility(GONE);
        _txtCancel = _addText("Cancel", 0);
        // Weight 1 gives the title a zero base width plus all remaining space, which places it
        // between the side items.
        _txtTitle = _addText(null, 1);
        _txtTitle.setGravity(Gravity.CENTER);
        _txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        _txtTitle.setTextColor(getResources().getColor(R.color.darkText));
        // The count stays hidden until setNumber gets a positive value.
        _txtNumber = _addText(null, 0);
        _txtNumber.setVisibility(GONE);
        _txtAction = _addText("Done", 0);
        _txtAction.setTypeface(Typeface.DEFAULT_BOLD);
        // back, cancel and the action are a finger's size
        for (TextView button : new TextView[]{_txtBack, _txtCancel, _txtAction}) {
            button.setMinWidth(_dp(48));
            button.setMinHeight(_dp(48));
            button.setGravity(Gravity.CENTER);
        }

        // One listener serves both back and cancel, so either calls the same cancel action; when
        // no action is set, taps do nothing.
        OnClickListener cancel = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_onCancel != null) _onCancel.call();
            }
        };
        _txtBack.setOnClickListener(cancel);
        _txtCancel.setOnClickListener(cancel);
        _txtAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled action still receives taps but drops them here; enableAction changes
                // only this flag and the alpha.
                if (_actionEnabled && _onAction != null) _onAction.call();
            }
        });
        // This runs after all children exist, so the starting colour and full alpha reach each of
        // them.
        _applyColors();
    }

    private int _dp(int value) {
        // Converts dp to pixels, truncating; e.g. 12 dp at density 2.75 gives 33 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private TextView _addText(String text, float weight) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setPadding(_dp(4), 0, _dp(4), 0);
        // With a weight the width is 0, so the weight alone sizes the view; without one the view
        // wraps its text.
        addView(textView, new LayoutParams(weight > 0 ? 0 : LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, weight));
        return textView;
    }

    private void _applyColors() {
        _txtBack.setTextColor(_textColor);
        _txtCancel.setTextColor(_textColor);
        _txtNumber.setTextColor(_textColor);
        _txtAction.setTextColor(_textColor);
        // A disabled action is shown only by 40% alpha; its colour stays the same.
        _txtAction.setAlpha(_actionEnabled ? 1f : 0.4f);
    }

    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setTitleColor(int color) {
        _txtTitle.setTextColor(color);
    }

    /**
     * The color of the back, cancel and action texts.
     */
    public void setTextColor(int color) {
        _textColor = color;
        _applyColors();
    }

    public void setActionText(String text) {
        _txtAction.setText(text);
    }

    public void setCancelText(String text) {
        _txtCancel.setText(text);
    }

    public void setActionListener(Action0 onAction, Action0 onCancel) {
        _onAction = onAction;
        _onCancel = onCancel;
    }

    public void enableAction(boolean enable) {
        _actionEnabled = enable;
        _applyColors();
    }

    public void hideAction() {
        // The count is hidden with the action, but a later setNumber with a positive value makes
        // the count visible again on its own.
        _txtAction.setVisibility(GONE);
        _txtNumber.setVisibility(GONE);
    }

    public void hideBackAction() {
        _txtBack.setVisibility(GONE);
        // Cancel becomes INVISIBLE rather than GONE, so it keeps its width and the title does not
        // shift; back is removed from the layout.
        _txtCancel.setVisibility(INVISIBLE);
    }

    public void showCancel(boolean show) {
        _txtCancel.setVisibility(show ? VISIBLE : GONE);
    }

    public void showBack(boolean show) {
        _txtBack.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Shows a count before the action; 0 hides it.
     */
    public void setNumber(int number) {
        _txtNumber.setText(String.valueOf(number));
        // Negative numbers hide the count as well; the text is set in every case.
        _txtNumber.setVisibility(number > 0 ? VISIBLE : GONE);
    }
}
