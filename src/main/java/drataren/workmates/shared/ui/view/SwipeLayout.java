/*
 * Turns a row into a swipe-to-reveal item: the first child is the main content, and every later
 * child is an action view laid out in a line to its right. Both the intercept and touch handlers
 * feed events to _drag. Once a horizontal move passes the touch slop, this layout claims the
 * gesture, stops the parent from intercepting it, and moves all children with the finger. On
 * release the row snaps fully open or closed with an animation. toggleAction records the open
 * state and reports it to the callback set by setSwipeAction.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import rx.functions.Action1;

public class SwipeLayout extends FrameLayout {

    /**
     * Animation length in milliseconds, as passed to ViewPropertyAnimator.setDuration.
     */
    private final int DURATION = 300;

    /**
     * Whether the row counts as open; onLayout resets it to false.
     */
    private boolean _showAction;
    private boolean _isSwipe = true;

    private int _mainWidth;
    private int _actionWidth;
    private View _mainView;

    /**
     * X of the last ACTION_DOWN; with _showAction it fixes where the drag offset starts.
     */
    private float _downX;
    private boolean _isDrag;

    private Action1<Boolean> _swipeAction;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();
        // With only the main view there is nothing to reveal, so the previous widths and state are
        // kept.
        if(childCount < 2)
            return;

        // Recomputed on every layout. For example, a main width of 400 with actions 80 and 120
        // wide places them at x 400 and 480, giving _actionWidth 200.
        _actionWidth = 0;
        _showAction = false;
        _mainView = getChildAt(0);
        _mainWidth = _mainView.getWidth();

        for(int i = 1; i < childCount; i++) {
            View child = getChildAt(i);

            child.setX(_mainWidth + _actionWidth);

            _actionWidth += child.getWidth();
        }

        //set init position for main view after all action view
        _mainView.setX(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true once a drag starts takes the rest of the gesture away from the children.
        return _drag(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the slop is passed, the touch is handled as an ordinary FrameLayout touch.
        if(!_drag(event))
            return super.onTouchEvent(event);

        // A drag is no tap: the row's own press and click are cancelled.
        MotionEvent cancel = MotionEvent.obtain(event);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * A horizontal move past the touch slop drags the row with the finger; released past half the
     * action width it opens, else it closes. Returns whether this touch is a drag.
     */
    private boolean _drag(MotionEvent event) {
        // The offset under the finger, from where the row stood at the press, between closed and open.
        int startX = (int)((_showAction ? _actionWidth : 0) + _downX - event.getX());
        // Clamped to 0.._actionWidth. When closed with width 200 and a press at 300, a finger at
        // 150 gives 150, and a finger at 0 gives 300, clamped to 200.
        startX = Math.max(0, Math.min(_actionWidth, startX));

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _downX = event.getX();
                _isDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the total distance from the press counts, so a slow drag starts once it has
                // gone past the slop; with swiping off, it never starts.
                if(!_isDrag && hasSwipe() && Math.abs(_downX - event.getX()) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    _isDrag = true;
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if(_isDrag)
                    swipeX(startX);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if(_isDrag) {
                    // toggleAction does nothing when the state is unchanged, so the row is moved back first.
                    swipeX(startX > _actionWidth / 2 ? _actionWidth : 0, DURATION);
                    // Snap rule: with width 200, a release at offset 120 (over 100) opens the row
                    // and one at 80 closes it.
                    toggleAction(startX > _actionWidth / 2, DURATION);
                }
                break;
        }
        // Both onInterceptTouchEvent and onTouchEvent return this value, so true means the layout
        // owns the event.
        return _isDrag;
    }

    /**
     * The callback gets the state already stored in _showAction by the caller.
     */
    private void _swipeAction(int startX, int duration) {
        _toggleSwipe(startX, duration);

        if(_swipeAction != null)
            _swipeAction.call(_showAction);
    }

    private void _toggleSwipe(int startX, int duration) {
        // Translations for offset startX: with main 400, actions 80 and 120, and startX 200, the
        // main view goes to -200, the first action to 200 and the second to 280, filling the freed
        // right edge.
        _startAnimation(_mainView, -startX, duration);

        for(int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);

            _startAnimation(child, _mainWidth - startX, duration);

            startX -= child.getWidth();
        }
    }

    private void _startAnimation(View view, int startX, int duration) {
        view.animate().translationX(startX).setDuration(duration).start();
    }

    public boolean hasSwipe() {
        return _isSwipe;
    }

    /**
     * A no-op when the state is unchanged, so the callback fires only on a real change.
     */
    public void toggleAction(boolean showAction) {
        if(_showAction == showAction)
            return;

        _showAction = showAction;

        int startX = showAction ? _actionWidth : 0;

        _swipeAction(startX, DURATION);
    }

    public boolean hasShow() {
        return _showAction;
    }

    public int getActionWidth() {
        return _actionWidth;
    }

    /**
     * Moves the views at once without changing the open state or calling the callback.
     */
    public void swipeX(int startX) {
        swipeX(startX, 0);
    }

    public void swipeX(int startX, int duration) {
        _toggleSwipe(startX, duration);
    }

    /**
     * Same as toggleAction(boolean) but with a caller-chosen animation length.
     */
    public void toggleAction(boolean showAction, int duration) {
        if(_showAction == showAction)
            return;

        _showAction = showAction;

        int startX = showAction ? _actionWidth : 0;

        _swipeAction(startX, duration);
    }

    public void toggleSwipe(boolean isSwipe) {
        // Read through hasSwipe: with false a drag doesn't move the row.
        _isSwipe = isSwipe;
    }

    public int getDuration() {
        return DURATION;
    }

    public void setSwipeAction(Action1<Boolean> action) {
        this._swipeAction = action;
    }
}
