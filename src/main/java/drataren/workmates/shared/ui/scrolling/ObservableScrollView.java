/*
 * Forwards scroll and touch events to a single callbacks object while leaving the ScrollView's own
 * handling unchanged. Each notification is skipped while no callbacks object is set.
 */
package drataren.workmates.shared.ui.scrolling;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touch start and end to its callbacks.
 */
public class ObservableScrollView extends ScrollView {
    public interface Callbacks {
        void onScrollChanged(int scrollY);

        void onDownMotionEvent();

        void onUpOrCancelMotionEvent();
    }

    private Callbacks _callbacks;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallbacks(Callbacks callbacks) {
        _callbacks = callbacks;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the new vertical offset is passed on; the horizontal and old values are dropped.
        if (_callbacks != null) _callbacks.onScrollChanged(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Callbacks fire before the ScrollView handles the event, and its result is returned
        // unchanged.
        if (_callbacks != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    _callbacks.onDownMotionEvent();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is reported the same way as an up, so a touch that ends either way
                // closes with one callback.
                case MotionEvent.ACTION_CANCEL:
                    _callbacks.onUpOrCancelMotionEvent();
                    break;
            }
        }
        return super.onTouchEvent(event);
    }
}
