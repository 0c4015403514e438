/*
 * Posts a rejection of the terms and conditions to the reject URL and records on the action
 * whether the post succeeded and whether the server answered with the terminated-account code.
 * Unlike the accept actions, it leaves SettingStore's state untouched. Any follow-up, such as
 * signing out, is left to whoever reads isReject and isAccountTerminated.
 */
package drataren.workmates.setting.store.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Declines the latest terms and conditions; the outcome is read from the action once it
 * completes.
 */
public class RejectTermConditionAction extends AsyncActionBase<SettingStore.State, HttpResult<String>> {
    private volatile boolean _isReject;
    private volatile boolean _isAccountTerminated;

    @Override
    protected Observable<HttpResult<String>> backgroundExecutor() {
        // The post has a null body; its HttpResult is what applyChangeOnBackground receives.
        return NetworkHelper.rxNetwork.post(WebApiUrl.getRejectTermConditionUrl(), null);
    }

    @Override
    protected void applyChangeOnBackground(SettingStore.State state, HttpResult<String> result) {
        // Both flags are false for a null result. The success and terminate checks are
        // independent, so each is set on its own.
        _isReject = result != null && result.isSuccess();
        _isAccountTerminated = result != null && result.responseCode == NetworkHelper.TERMINATE_ACCOUNT_ERROR_CODE;
    }

    @Override
    protected StoreBase<SettingStore.State> getStore() {
        return SettingStore.instance;
    }

    public boolean isReject() {
        return _isReject;
    }

    public boolean isAccountTerminated() {
        return _isAccountTerminated;
    }
}
