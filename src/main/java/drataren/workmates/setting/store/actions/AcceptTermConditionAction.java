/*
 * Sends the terms-and-conditions acceptance through the observable from AccountHelper, then
 * records the reply on the action and marks the terms accepted in SettingStore's state when the
 * call succeeded. Callers read isAccepted and isAccountTerminated once the action has completed.
 * The two flags carry a result only after applyChangeOnBackground has run; before that both are
 * false.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Accepts the latest terms and conditions; the outcome is read from the action once it completes.
 */
public class AcceptTermConditionAction extends AsyncActionBase<SettingStore.State, HttpResult<String>> {
    /**
     * Written in applyChangeOnBackground and read through the getters; volatile makes the written
     * values visible to a reader on another thread.
     */
    private volatile boolean _isAccepted;
    private volatile boolean _isAccountTerminated;

    @Override
    protected Observable<HttpResult<String>> backgroundExecutor() {
        return AccountHelper.createObsForAcceptTermConditionResult();
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, HttpResult<String> result) {
        // A null result leaves both flags false; a failed reply can still set _isAccountTerminated
        // when its response code matches the terminate code.
        _isAccepted = result != null && result.isSuccess();
        _isAccountTerminated = result != null && result.responseCode == NetworkHelper.TERMINATE_ACCOUNT_ERROR_CODE;
        if (_isAccepted)
            state.acceptTermCondition(true);
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    public boolean isAccepted() {
        return _isAccepted;
    }

    public boolean isAccountTerminated() {
        return _isAccountTerminated;
    }
}
