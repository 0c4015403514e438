package drataren.workmates.social.timeline.ui.reaction;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of posts that stops scrolling while a reaction is being chosen on one of its rows
 * (setInterceptOnTouch(true)), so the finger's move goes to the reaction picker.
 */
public class ReactRecyclerView extends RecyclerView {
    private boolean _isReacting;

    public ReactRecyclerView(Context context) {
        super(context);
    }

    public ReactRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInterceptOnTouch(boolean isReacting) {
        _isReacting = isReacting;
        // and no container around the list (a profile's ScrollView) takes the finger from the picker meanwhile
        getParent().requestDisallowInterceptTouchEvent(isReacting);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return !_isReacting && super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return !_isReacting && super.onTouchEvent(e);
    }
}
