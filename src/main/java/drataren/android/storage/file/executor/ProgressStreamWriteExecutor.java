package drataren.android.storage.file.executor;

import rx.functions.Action1;

/**
 * A stream copy that reports the bytes written so far.
 */
public class ProgressStreamWriteExecutor extends StreamWriteExecutor {
    private final Action1<Integer> _actionProgress;

    public ProgressStreamWriteExecutor(Action1<Integer> actionProgress) {
        _actionProgress = actionProgress;
    }

    @Override
    protected void onProgress(long totalBytes) {
        if (_actionProgress != null)
            _actionProgress.call((int) totalBytes);
    }
}
