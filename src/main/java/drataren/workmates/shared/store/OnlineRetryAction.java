package drataren.workmates.shared.store;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.workmates.shared.utilities.NetworkHelper;

/**
 * An action that waits for the network: it pauses while the device is offline (its store resumes
 * it when the network comes back) and retries a failed request a few times while online.
 */
public abstract class OnlineRetryAction<S, R> extends AsyncActionBase<S, R> {
    private static final int MAX_RETRY = 3;

    @Override
    protected ErrorDecision onError(Throwable error, int count) {
        if (NetworkHelper.isOffline()) return ErrorDecision.PAUSE;
        return count < MAX_RETRY ? ErrorDecision.RETRY : ErrorDecision.COMPLETE;
    }
}
