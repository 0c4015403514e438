/*
 * Ends the user's current leave. `applyChange` sets the user to `Available` and deactivates status
 * posts at once, after first saving the previous leave status. The background `DELETE` result then
 * either restores that saved status on failure or sets the back-in-office message on success. The
 * rollback relies on `_currentStatus` having been filled by `applyChange`.
 */
package drataren.workmates.social.actions;

import drataren.android.network.HttpResult;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.store.actions.UpdateCurrentUserStatusAction;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.OnlineRetryAction;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;
import drataren.workmates.social.timeline.store.SocialStore;

import rx.Observable;
import rx.functions.Func1;

public class DeleteCurrentLeaveStatusAction extends OnlineRetryAction<SocialStore.State, Boolean> {
    private LeaveStatusType _currentStatus;

    @Override
    protected StoreBase<SocialStore.State> getStore() {
        return StoreFactory.get(SocialStore.class);
    }

    @Override
    protected Observable<Boolean> backgroundExecutor() {
        return NetworkHelper.rxNetwork.delete(WebApiUrl.getEmployeeDeleteStatusUrl()).map(new Func1<HttpResult<String>, Boolean>() {
            @Override
            public Boolean call(HttpResult<String> result) {
                // Only the success flag is kept, so any failure reaches `applyChangeOnBackground`
                // as false.
                return result.isSuccess();
            }
        });
    }

    @Override
    protected void applyChange(SocialStore.State state) {
        _currentStatus = AuthenticationStore.getUser().leaveStatus;

        state.deactivateAllStatusPost();
        new UpdateCurrentUserStatusAction(LeaveStatusType.Available).start();
    }

    @Override
    protected void applyChangeOnBackground(SocialStore.State state, Boolean isSuccess) {
        if (!isSuccess) {
            // Restores the status saved before the optimistic change to `Available`.
            new UpdateCurrentUserStatusAction(_currentStatus).start();
        } else {
            state.setLeaveMessage("You are now back in office.");

        }

    }
}
