/*
 * A row of page-indicator dots. refresh rebuilds between 2 and 12 gray dots, and setCurrentItem
 * highlights one dot while restoring the previous one to gray.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class IndicatorDotBar extends LinearLayout {
    /**
     * -1 means no dot is highlighted yet.
     */
    private int prevIndex = -1;
    private int _dotSize = UIHelper.convertDpToPx(this, 8);

    public IndicatorDotBar(Context context) {
        this(context, null);
    }

    public IndicatorDotBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorDotBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void refresh(int count) {
        // Cleared before the children are removed, so a later setCurrentItem never restores a dot
        // that no longer exists.
        prevIndex = -1;
        removeAllViews();

        // Counts below 2 or above 12 leave the bar empty, and setCurrentItem then ignores every
        // index.
        if (count < 2 || count > 12) {
            return;
        }

        // Each dot gets half its size as a margin on both sides, so adjacent dots are one dot size
        // apart. An odd size rounds down, for example 21 gives margins of 10.
        final int smallOffset = _dotSize / 2;
        for (int index = 0; index < count; index++) {
            final View view = new View(getContext());
            view.setBackgroundResource(R.drawable.bg_dot_gray);
            final MarginLayoutParams params = new MarginLayoutParams(_dotSize, _dotSize);
            params.setMargins(smallOffset, 0, smallOffset, 0);
            view.setLayoutParams(params);
            addView(view);
        }
    }

    public void setCurrentItem(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }

        // Only the previously highlighted dot is reset, so exactly one dot stays primary.
        if (prevIndex > -1) {
            getChildAt(prevIndex).setBackgroundResource(R.drawable.bg_dot_gray);
        }
        getChildAt(index).setBackgroundResource(R.drawable.bg_dot_primary);
        prevIndex = index;
    }
}
