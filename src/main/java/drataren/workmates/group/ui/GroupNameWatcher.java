package drataren.workmates.group.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls onCheckResult with the group name once the user has stopped typing for a moment, so the
 * name is checked once rather than on every key.
 */
public abstract class GroupNameWatcher implements TextWatcher {
    private static final long DELAY = 500;

    private final Handler _handler = new Handler(Looper.getMainLooper());
    private String _text = "";

    private final Runnable _check = new Runnable() {
        @Override
        public void run() {
            onCheckResult(_text);
        }
    };

    public abstract void onCheckResult(String group);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        _text = s == null ? "" : s.toString();
        _handler.removeCallbacks(_check);
        _handler.postDelayed(_check, DELAY);
    }
}
