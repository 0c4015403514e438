/*
 * Builds a pill-shaped tag in code: a label and a remove mark in a horizontal row over a rounded
 * background in the primary colour. A tap on the mark reads the label back from its text view, so
 * the remove action gets whatever setText last set. measureWidth predicts the tag's width for a
 * given text without laying it out, using the same paints, paddings and margins.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action1;

/**
 * A rounded tag showing a text with a remove mark; tapping the mark passes the text to the remove
 * action.
 */
public class TagItemView extends LinearLayout {
    private static final float TEXT_SIZE_SP = 14;

    private final TextView _txtText;
    private final TextView _txtRemove;
    private Action1<String> _removeAction;

    public TagItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = _dp(8);
        // The left padding is 1.5 times the base and top and bottom are half of it; e.g. at
        // density 2, 8 dp is 16 px, giving 24, 8, 16 and 8.
        setPadding(padding * 3 / 2, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(_dp(16));
        background.setColor(getResources().getColor(R.color.colorPrimary));
        setBackground(background);

        _txtText = new TextView(context);
        _txtText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        _txtText.setTextColor(getResources().getColor(R.color.white));
        addView(_txtText);

        _txtRemove = new TextView(context);
        _txtRemove.setText("\u2715");
        _txtRemove.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        _txtRemove.setTextColor(getResources().getColor(R.color.white));
        // This left padding separates the mark from the label, and measureWidth counts it.
        _txtRemove.setPadding(padding, 0, 0, 0);
        addView(_txtRemove);
        _txtRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is read when the mark is tapped, not stored when it is set.
                if (_removeAction != null) _removeAction.call(_txtText.getText().toString());
            }
        });
    }

    private int _dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    public void setText(String text) {
        _txtText.setText(text);
    }

    public void setRemoveAction(Action1<String> removeAction) {
        _removeAction = removeAction;
    }

    /**
     * The width the tag takes with this text, margins included.
     */
    public int measureWidth(String text) {
        // A null text is measured as having no characters.
        float textWidth = _txtText.getPaint().measureText(text == null ? "" : text);
        float removeWidth = _txtRemove.getPaint().measureText(_txtRemove.getText().toString()) + _txtRemove.getPaddingLeft();
        int margins = 0;
        // Margins count only once layout params with margins are set; before that they add
        // nothing.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            margins = params.leftMargin + params.rightMargin;
        }
        // The two text widths are rounded up together, then the integer paddings and margins are
        // added; e.g. 50.2 + 20.5 gives 71 plus paddings.
        return (int) Math.ceil(textWidth + removeWidth) + getPaddingLeft() + getPaddingRight() + margins;
    }
}
