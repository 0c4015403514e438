/*
 * Feeds a profile's calendar events into a RecyclerView through the ListDataView base. onSyncData
 * supplies the action that refreshes the calendar, and createDataSource supplies the stream the
 * list shows. Both use the employee id and login flag fixed at construction, so showing another
 * employee takes a new instance. The host that builds the list implements startCalendarAction.
 */
package drataren.workmates.people.ui.peopleDetail;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.store.CalendarUISource;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;

import rx.Observable;

/**
 * The calendar list of a profile: one row per event day, synced from the employee's calendar.
 * startCalendarAction runs an action (e.g. deleting a leave) through the list's host.
 */
public abstract class PeopleDetailCalendarListView extends ListDataView<CalendarEventUIModel> {
    private final String _employeeId;
    private final boolean _isLoginUser;
    /**
     * One UI source per list view, created together with it.
     */
    private final CalendarUISource _calendarUISource = new CalendarUISource();

    public PeopleDetailCalendarListView(String employeeId, boolean isLoginUser, RecyclerView recyclerView,
                                        DetectChangesRecyclerAdapter<CalendarEventUIModel, ?> adapter) {
        super(recyclerView, adapter);
        _employeeId = employeeId;
        _isLoginUser = isLoginUser;
    }

    @Override
    protected ActionBase onSyncData() {
        // The sync targets the same employee, and carries the same login flag, as the data source
        // below.
        return new SyncCalendarAction(_isLoginUser, _employeeId);
    }

    @Override
    protected Observable<Collection<CalendarEventUIModel>> createDataSource() {
        // The stream is keyed by the signed-in user id, read from AuthenticationStore whenever the
        // source is created, and by the viewed employee.
        return _calendarUISource.dataSource(AuthenticationStore.getUserId(), _employeeId, _isLoginUser);
    }

    public abstract void startCalendarAction(ActionBase action);
}
