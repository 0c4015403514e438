/*
 * Fetches one employee's calendar events for a window that runs from the moment of construction to
 * five years later, then merges them into the calendar store. The constructor fixes the window in
 * final fields, so every call to backgroundExecutor queries the same range. backgroundExecutor
 * builds the URL and issues a typed GET. applyChangeOnBackground hands the resulting list to the
 * store state. onError chooses between pausing and completing the action.
 */
package drataren.workmates.calendar.store.actions;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.calendar.models.CalendarEvent;
import drataren.workmates.calendar.store.CalendarStore;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.NetworkHelper;

import rx.Observable;

public class SyncCalendarAction extends AsyncActionBase<CalendarStore.State, Collection<CalendarEvent>> {
    private final String _fromDate;
    private final String _toDate;
    private final String _employeeId;
    private final boolean _isLoginUser;

    public SyncCalendarAction(boolean isLoginUser, String employeeId) {
        _isLoginUser = isLoginUser;
        _employeeId = employeeId;
        Date date = new Date();

        _fromDate = DateTimeHelper.formatDateForCalendar(date);
        // Both bounds come from the same Date instance, so the window is exactly five years after
        // the start date, whatever time the action is created.
        _toDate = DateTimeHelper.formatDateForCalendar(DateTimeHelper.addDateByYear(date, 5));
    }

    @Override
    protected StoreBase<CalendarStore.State> getStore() {
        return StoreFactory.get(CalendarStore.class);
    }

    @Override
    protected Observable<Collection<CalendarEvent>> backgroundExecutor() {
        String apiUrl = WebApiUrl.getCalendarEventsUrl(_employeeId, _fromDate, _toDate);
        // The anonymous TypeToken subclass keeps the generic List<CalendarEvent> type at runtime,
        // so Gson can deserialize the JSON array into typed elements rather than raw maps.
        Type dataType = new TypeToken<List<CalendarEvent>>() {}.getType();
        // The identity map only widens the emitted List to Collection so the Observable matches
        // this method's declared return type.
        return NetworkHelper.rxNetwork.get(dataType, apiUrl, new ArrayList<CalendarEvent>())
            .map(list -> list);
    }

    @Override
    protected void applyChangeOnBackground(CalendarStore.State state, Collection<CalendarEvent> result) {
        state.addEvents(_isLoginUser, result);
    }

    @Override
    protected ErrorDecision onError(Throwable error, int statusCode) {
        // An UnknownHostException means the host could not be resolved, as when the device is
        // offline, so the action pauses. Any other error completes the action.
        return (error instanceof UnknownHostException) ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }
}
