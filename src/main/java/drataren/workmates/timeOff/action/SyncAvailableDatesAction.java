/*
 * Fetches an employee's approval dates for a given year and the years on either side, merges them
 * into one list, and writes that list into the time-off store state. backgroundExecutor builds
 * three GET requests that share one Gson type token and joins their results with combineLatest.
 * applyChangeOnBackground stores the merged list under the employee id through updateCurrentDate.
 * getStore names TimeOffStore as the store whose state is updated.
 */
package drataren.workmates.timeOff.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.timeOff.model.ApproveDateModel;
import drataren.workmates.timeOff.store.TimeOffStore;

import rx.Observable;
import rx.functions.Func3;

public class SyncAvailableDatesAction extends AsyncActionBase<TimeOffStore.State, List<ApproveDateModel>> {
    private final String _employeeId;
    private final int _year;

    public SyncAvailableDatesAction(String employeeId, int year) {
        _employeeId = employeeId;
        _year = year;
    }

    @Override
    protected Observable<List<ApproveDateModel>> backgroundExecutor() {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson can
        // parse a JSON array into List<ApproveDateModel>. One token serves all three requests.
        Type type = new TypeToken<List<ApproveDateModel>>() {
        }.getType();

        // combineLatest emits only after every one of the three requests has emitted, and an error
        // in any of them fails the whole merge. The combiner receives the results in request
        // order: current year, then previous year, then next year.
        return Observable.combineLatest(
                NetworkHelper.rxNetwork.<List<ApproveDateModel>>get(
                        type, WebApiUrl.getAvailableDateUrl(_employeeId, _year), null),
                NetworkHelper.rxNetwork.<List<ApproveDateModel>>get(
                        type, WebApiUrl.getAvailableDateUrl(_employeeId, _year - 1), null),
                NetworkHelper.rxNetwork.<List<ApproveDateModel>>get(
                        type, WebApiUrl.getAvailableDateUrl(_employeeId, _year + 1), null),
                new Func3<List<ApproveDateModel>, List<ApproveDateModel>, List<ApproveDateModel>, List<ApproveDateModel>>() {
                    @Override
                    public List<ApproveDateModel> call(List<ApproveDateModel> c, List<ApproveDateModel> p, List<ApproveDateModel> n) {
                        // For year Y the entries are appended as Y-1, then Y, then Y+1, whatever
                        // order the requests finish in. A null list for a year is skipped and the
                        // other years are still kept.
                        List<ApproveDateModel> dates = new ArrayList<>();

                        if (p != null) dates.addAll(p);

                        if (c != null) dates.addAll(c);

                        if (n != null) dates.addAll(n);

                        return dates;
                    }
                });
    }

    @Override
    protected void applyChangeOnBackground(TimeOffStore.State state, List<ApproveDateModel> models) {
        state.updateCurrentDate(_employeeId, models);
    }

    @Override
    protected StoreBase<TimeOffStore.State> getStore() {
        return StoreFactory.get(TimeOffStore.class);
    }
}
