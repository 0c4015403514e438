/*
 * Schedules a check 100 ms after each finger lift and reschedules it while the scroll position
 * keeps changing. The listener is called once two checks in a row see the same scrollX.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports when scrolling has come to rest: the position is checked
 * again shortly after the finger lifts, until it no longer moves.
 */
public class StoppedHandlerScrollView extends HorizontalScrollView {
    private static final int CHECK_DELAY_MS = 100;

    public interface OnScrollStoppedListener {
        void onScrollStopped();
    }

    private OnScrollStoppedListener _onScrollStoppedListener;
    private int _lastScrollX;

    private final Runnable _scrollChecker = new Runnable() {
        @Override
        public void run() {
            // For example, lifted at 300 and seen at 420 after 100 ms, the position is recorded
            // and checked again; seeing 420 once more reports the stop.
            if (_lastScrollX == getScrollX()) {
                if (_onScrollStoppedListener != null) _onScrollStoppedListener.onScrollStopped();
            } else {
                _lastScrollX = getScrollX();
                postDelayed(this, CHECK_DELAY_MS);
            }
        }
    };

    public StoppedHandlerScrollView(Context context) {
        super(context);
    }

    public StoppedHandlerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StoppedHandlerScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollStoppedListener(OnScrollStoppedListener listener) {
        _onScrollStoppedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            _lastScrollX = getScrollX();
            // Removing any pending check first keeps only one chain of checks running when the
            // finger lifts again mid-scroll.
            removeCallbacks(_scrollChecker);
            postDelayed(_scrollChecker, CHECK_DELAY_MS);
        }
        // Only ACTION_UP is inspected; the event is always passed on to the base view.
        return super.onTouchEvent(ev);
    }
}
