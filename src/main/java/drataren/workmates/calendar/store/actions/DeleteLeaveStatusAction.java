/*
 * Sends a DELETE for one leave status and turns the HTTP status into a LeaveStatusDeleteType. Only
 * on Success is the matching calendar event removed from the store. The caller reads the outcome
 * through getDeleteType after the action has run.
 */
package drataren.workmates.calendar.store.actions;

import java.net.HttpURLConnection;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.constants.LeaveStatusDeleteType;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Deletes a scheduled leave; on success its event leaves the calendar. getDeleteType tells the
 * outcome once the action has run.
 */
public class DeleteLeaveStatusAction extends AsyncActionBase<CalendarStore.State, LeaveStatusDeleteType> {
    private final boolean _isLoginUser;
    private final String _leaveStatusId;
    /**
     * Stays Failed unless applyChangeOnBackground runs with an answer; volatile so the value
     * written on the background thread is visible to the thread calling getDeleteType.
     */
    private volatile LeaveStatusDeleteType _deleteType = LeaveStatusDeleteType.Failed;

    public DeleteLeaveStatusAction(boolean isLoginUser, String leaveStatusId) {
        _isLoginUser = isLoginUser;
        _leaveStatusId = leaveStatusId;
    }

    public LeaveStatusDeleteType getDeleteType() {
        return _deleteType;
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected Observable<LeaveStatusDeleteType> backgroundExecutor() {
        // 2xx gives Success, 404 NotExist, 403 NotOwner, and any other code, e.g. 500 or 400,
        // CanNotDelete.
        return NetworkHelper.rxNetwork.delete(WebApiUrl.getLeaveStatusDetailUrl(_leaveStatusId))
                .map((HttpResult<String> result) -> {
                    if (result.isSuccess()) return LeaveStatusDeleteType.Success;
                    if (result.responseCode == HttpURLConnection.HTTP_NOT_FOUND) return LeaveStatusDeleteType.NotExist;
                    if (result.responseCode == HttpURLConnection.HTTP_FORBIDDEN) return LeaveStatusDeleteType.NotOwner;
                    return LeaveStatusDeleteType.CanNotDelete;
                });
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, LeaveStatusDeleteType deleteType) {
        _deleteType = deleteType;
        if (deleteType == LeaveStatusDeleteType.Success) {
            // The calendar event is looked up with the leave status id itself, in the calendar
            // chosen by _isLoginUser, so the event's id must equal that leave status id.
            state.removeEvent(_isLoginUser, state.getCalendarEventById(_isLoginUser, _leaveStatusId));
        }
    }
}
