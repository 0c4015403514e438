/*
 * Posts an employee's leave dates and leave type to the leave-period endpoint and stores the
 * returned period in the time-off state. The constructor fills a LeavePeriodModel once, and
 * backgroundExecutor sends it as JSON and maps the reply. On failure, the server's error message
 * is kept in _errorMessage. applyChangeOnBackground then raises an error event if that message is
 * set, and still passes the result, null on failure, to updateCurrentPeriod.
 */
package drataren.workmates.timeOff.action;

import java.util.Date;

import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.eventStore.ActionEvent;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.account.model.ErrorModel;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.LeavePeriodModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.functions.Func1;

public class SyncLeavePeriodAction extends AsyncActionBase<TimeOffStore.State, LeavePeriodModel> {

    /**
     * Filled once by the constructor and serialized again on each run of backgroundExecutor.
     */
    private final LeavePeriodModel _model = new LeavePeriodModel();
    /**
     * Set only inside the map step, on an unsuccessful reply, and read later by
     * applyChangeOnBackground; it carries the failure between the two steps.
     */
    private String _errorMessage;

    public SyncLeavePeriodAction(String employeeId, Date startDate, Date endDate, String timeOffTypeId) {
        _model.employeeId = employeeId;
        _model.timeOffTypeId = timeOffTypeId;
        _model.endDate = DateTimeHelper.formatDateForCalendar(endDate);
        _model.startDate = DateTimeHelper.formatDateForCalendar(startDate);
    }

    @Override
    protected Observable<LeavePeriodModel> backgroundExecutor() {
        return NetworkHelper.rxNetwork.post(WebApiUrl.getLeavePeriodUrl(), JsonHelper.serialize(_model))
                .map(new Func1<HttpResult<String>, LeavePeriodModel>() {
                    @Override
                    public LeavePeriodModel call(HttpResult<String> result) {
                        // A non-success reply is not turned into an Rx error. The map returns null
                        // and the message travels through _errorMessage, so the stream still
                        // delivers one item.
                        if (result.isSuccess()) {
                            return JsonHelper.deSerialize(LeavePeriodModel.class, result.data, null);
                        } else {
                            ErrorModel error = JsonHelper.deSerialize(ErrorModel.class, result.data, null);
                            // If the error body cannot be parsed, the message stays null and no
                            // error event is sent.
                            _errorMessage = error != null ? error.errorMessage : null;
                            return null;
                        }
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, LeavePeriodModel leavePeriodModel) {
        // The error event is sent first, and updateCurrentPeriod still runs afterwards, with a
        // null model when the request failed.
        if (_errorMessage != null) ActionEvent.sendErrorEvent(this, new TimeOffException(_errorMessage));

        state.updateCurrentPeriod(leavePeriodModel);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }
}
