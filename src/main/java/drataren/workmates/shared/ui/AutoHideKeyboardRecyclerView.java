/*
 * RecyclerView that dismisses the soft keyboard whenever it receives a touch event, then handles
 * the touch as usual.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import drataren.workmates.shared.utilities.UIHelper;

public class AutoHideKeyboardRecyclerView extends RecyclerView {

    /**
     * View handed to UIHelper.hideKeyboard; null until setRootView is called.
     */
    private View rootView;

    public AutoHideKeyboardRecyclerView(Context context) {
        super(context);
    }

    public AutoHideKeyboardRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideKeyboardRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Runs on every touch event, including moves during a scroll, before the normal touch
        // handling.
        UIHelper.hideKeyboard(rootView);

        return super.onTouchEvent(e);
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
