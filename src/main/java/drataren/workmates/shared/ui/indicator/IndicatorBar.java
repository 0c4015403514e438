/*
 * Keeps a single selected position (-1 until the first selection) for a row of child tabs and
 * reports each change to the registered listeners. Taps on children wired up at inflation and
 * direct setCurrentItem calls both go through the same selection path. That path flips each
 * child's selected state, invalidates, and then notifies. dispatchDraw reads the same position to
 * draw the optional underline.
 */
package drataren.workmates.shared.ui.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;

/**
 * A row of tabs (its child views). Tapping a tab, or setCurrentItem, selects it and tells the
 * listeners: the old tab is unselected, the new one selected; selecting the current tab again
 * reports it as focused. With the indicator enabled, a line is drawn under the selected tab.
 */
public class IndicatorBar extends LinearLayout {
    public interface OnSelectionChangedListener {
        void onSelectedTab(int position);

        void onUnSelectedTab(int position);

        void onFocusSelectedTab(int position);
    }

    private final List<OnSelectionChangedListener> _listeners = new ArrayList<>();
    private final Paint _indicatorPaint = new Paint();
    private int _currentPosition = -1;
    private boolean _enableIndicator;

    public IndicatorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        _indicatorPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation finishes get a click listener, so tabs added later
        // can be selected only through setCurrentItem.
        for (int i = 0; i < getChildCount(); i++) {
            // Copied into a final local so each listener keeps its own index rather than the loop
            // variable.
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                }
            });
        }
    }

    public void addOnSelectionChanged(OnSelectionChangedListener listener) {
        _listeners.add(listener);
    }

    public int getCurrentPosition() {
        return _currentPosition;
    }

    public void setEnableIndicator(boolean enable) {
        _enableIndicator = enable;
        invalidate();
    }

    public void setCurrentItem(int position) {
        // Selecting the current tab again changes nothing and sends only the focus callback, which
        // lets a tap on the open tab be handled differently.
        if (position == _currentPosition) {
            // Iterating over a copy lets a listener add listeners during the callback without a
            // ConcurrentModificationException.
            for (OnSelectionChangedListener listener : new ArrayList<>(_listeners))
                listener.onFocusSelectedTab(position);
            return;
        }

        int previous = _currentPosition;
        _currentPosition = position;
        // The position is not range-checked; an index past the last child leaves every child
        // unselected.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setSelected(i == position);
        invalidate();

        for (OnSelectionChangedListener listener : new ArrayList<>(_listeners)) {
            // Each listener gets the old tab's unselect before the new tab's select; the very
            // first selection has no old tab (-1) and skips it.
            if (previous >= 0) listener.onUnSelectedTab(previous);
            listener.onSelectedTab(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Children are drawn first, so the line lies over the tab's bottom edge; the bounds check
        // covers positions set beyond the child count.
        if (!_enableIndicator || _currentPosition < 0 || _currentPosition >= getChildCount()) return;
        View tab = getChildAt(_currentPosition);
        // Three density-independent pixels; at density 2.0 the line is 6 px tall, spanning the
        // tab's left to right edge at the bar's bottom.
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), _indicatorPaint);
    }
}
