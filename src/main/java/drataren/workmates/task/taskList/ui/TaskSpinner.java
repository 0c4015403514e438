package drataren.workmates.task.taskList.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

import rx.functions.Action1;

/**
 * A spinner that reports when its drop-down opens (true) and closes (false).
 */
public class TaskSpinner extends AppCompatSpinner {
    private Action1<Boolean> _onOpenListener;
    private boolean _isOpen;

    public TaskSpinner(Context context) {
        super(context);
    }

    public TaskSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnOpenListener(Action1<Boolean> listener) {
        _onOpenListener = listener;
    }

    @Override
    public boolean performClick() {
        _setOpen(true);
        return super.performClick();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // The drop-down takes the window focus while it is shown, so focus coming back means it
        // closed.
        if (hasWindowFocus && _isOpen) _setOpen(false);
    }

    private void _setOpen(boolean isOpen) {
        _isOpen = isOpen;
        if (_onOpenListener != null) _onOpenListener.call(isOpen);
    }
}
