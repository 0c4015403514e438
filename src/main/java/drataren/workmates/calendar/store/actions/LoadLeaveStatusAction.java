/*
 * Fetches one leave status detail by id and stores it in the part of the calendar store chosen by
 * _isLoginUser. A missing host stops the action with PAUSE, and every other error ends it with
 * COMPLETE.
 */
package drataren.workmates.calendar.store.actions;

import java.net.UnknownHostException;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.LeaveStatusDetail;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

/**
 * Loads one leave status with its post and adds it to the calendar store's details.
 */
public class LoadLeaveStatusAction extends AsyncActionBase<CalendarStore.State, LeaveStatusDetail> {
    private final boolean _isLoginUser;
    private final String _leaveStatusId;

    public LoadLeaveStatusAction(boolean isLoginUser, String leaveStatusId) {
        _isLoginUser = isLoginUser;
        _leaveStatusId = leaveStatusId;
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected Observable<LeaveStatusDetail> backgroundExecutor() {
        // The typed get deserializes the body into LeaveStatusDetail; the last argument is the
        // fallback value, here null.
        return NetworkHelper.rxNetwork.get(LeaveStatusDetail.class, WebApiUrl.getLeaveStatusDetailUrl(_leaveStatusId), (LeaveStatusDetail) null);
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, LeaveStatusDetail detail) {
        // _isLoginUser picks which set of details in the state receives the result.
        state.addDetail(_isLoginUser, detail);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int count) {
        // Only UnknownHostException, as when the device has no network, yields PAUSE; every other
        // error yields COMPLETE, whatever the attempt count.
        return (error instanceof UnknownHostException) ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
