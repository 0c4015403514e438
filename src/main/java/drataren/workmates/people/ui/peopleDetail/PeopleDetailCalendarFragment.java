/*
 * Shows one person's calendar events in a RecyclerView with double headers, for the employee id
 * passed in through the fragment arguments. A PeopleDetailCalendarListView drives the list, while
 * a second subscription keeps the person from TempPeopleStore in _employee so the leave-status
 * dialog can show it. A placeholder animation runs from view creation until events arrive or the
 * first calendar sync finishes. Taps on events open the post comments or the leave-status dialog,
 * and leave deletion results come back through onActionExecuted as a snackbar or a toast. A footer
 * appears once the list is scrolled past its first row, and tapping it scrolls back to the top.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.calendar.models.constants.LeaveStatusDeleteType;
import drataren.workmates.calendar.store.actions.DeleteLeaveStatusAction;
import drataren.workmates.calendar.store.actions.SyncCalendarAction;
import drataren.workmates.calendar.ui.CalendarEventAdapter;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventSubHeaderViewHolder;
import drataren.workmates.calendar.ui.viewHolder.CalendarEventViewHolder;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.recyclerView.DoubleHeaderDecoration;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.comment.ui.CommentListActivity;

import rx.Observable;
import rx.functions.Func1;

public class PeopleDetailCalendarFragment extends FragmentBase {
    private static final String EMPLOYEE_ID = "$employeeId";
    private String _employeeId;
    private People _employee;
    private PeopleDetailCalendarListView _calendarDataView;
    private CalendarEventAdapter _adapter;
    private CalendarDetailDialog _detailDialog;
    private DoubleHeaderDecoration _decoration;
    private RecyclerView _recyclerCalendarView;
    private TextView _txtEmpty;
    private ViewGroup _footerView;
    private LoadingLayout _placeHolderView;
    private boolean _isLoginUser;

    /**
     * When scrolling stops, the footer shows only if the first visible position is above 0:
     * position 3 shows it, while 0, or -1 with no rows visible, hides it.
     */
    private RecyclerView.OnScrollListener _onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager linearLayoutManager = _calendarDataView.getLinearLayoutManager();
                if (linearLayoutManager != null) {
                    _footerView.setVisibility(linearLayoutManager.findFirstVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    private Delegate<CalendarEventUIModel> _onCalendarClickListener = new Delegate<CalendarEventUIModel>() {
        @Override
        public void execute(Object sender, CalendarEventUIModel item) {
            // Null items, birthdays and anniversaries never react to taps, and group events react
            // only when the viewer is the employee shown.
            if (item == null || item.event == null || item.event.eventType == EventType.Birthday
                    || item.event.eventType == EventType.Anniversary
                    || (!StringHelper.isEmpty(item.event.groupId) && !_isLoginUser)) {
                return;
            }

            // A post id takes precedence and opens its comments; otherwise only a leave-status
            // event that is not activated opens the detail dialog.
            if (!StringHelper.isEmpty(item.event.postId)) {
                CommentListActivity.startActivity(getContext(), item.event.groupId, item.event.postId);
            } else if (item.event.eventType == EventType.LeaveStatusEvent && !item.event.isActivated) {
                _detailDialog.showLeaveStatusDetail(_employee, item);
            }
        }
    };

    private View.OnClickListener _onFooterViewClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            _recyclerCalendarView.smoothScrollToPosition(0);
            _footerView.setVisibility(View.GONE);
        }
    };

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments built by buildBundle; the id is read before inflating because the
        // adapter, list view and dialog all take it or the derived flag.
        _employeeId = getArguments().getString(EMPLOYEE_ID);
        // True when the shown employee is the signed-in user; it gates taps on group events and is
        // passed to the view holders, list view and dialog.
        _isLoginUser = StringHelper.equals(AuthenticationStore.getUserId(), _employeeId);
        View view = inflater.inflate(R.layout.people_detail_calendar_view, container, false);
        _initMainView(view);
        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The list view returned here is created in _initMainView, so this relies on
        // onCreateContentView having run first.
        return new SubscriptionInfo[]{new SubscriptionInfo<People>() {
            private TempPeopleStore _peopleStore = StoreFactory.get(TempPeopleStore.class);

            @Override
            protected Observable<People> createDataSource() {
                return _peopleStore.obsTempPeople.map(new Func1<Map<String, People>, People>() {
                    @Override
                    public People call(Map<String, People> peopleMap) {
                        // Yields null when the map has no entry for this id, leaving _employee
                        // null.
                        return peopleMap.get(_employeeId);
                    }
                });
            }

            @Override
            protected void onDataChanging(People data) {
                _employee = data;
            }
        }, _calendarDataView};
    }

    private void _initMainView(View view) {
        _placeHolderView = view.findViewById(R.id.placeHolderView);
        _txtEmpty = view.findViewById(R.id.txtEmpty);
        _recyclerCalendarView = view.findViewById(R.id.recyclerCalendarView);
        _recyclerCalendarView.addOnScrollListener(_onScrollListener);
        _recyclerCalendarView.setHasFixedSize(true);

        _adapter = new CalendarEventAdapter() {
            @Override
            public CalendarEventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                CalendarEventViewHolder holder = new CalendarEventViewHolder(LayoutInflater.from(getContext()).inflate(
                        R.layout.calendar_event_view, parent, false), _isLoginUser);

                holder.setOnCardViewClickListener(_onCalendarClickListener);

                return holder;
            }

            @Override
            public CalendarEventHeaderViewHolder onCreateHeaderHolder(ViewGroup parent) {
                return new CalendarEventHeaderViewHolder(LayoutInflater.from(getContext()).inflate(
                        R.layout.header_calendar_view, parent, false));
            }

            @Override
            public CalendarEventSubHeaderViewHolder onCreateSubHeaderHolder(ViewGroup parent) {
                return new CalendarEventSubHeaderViewHolder(LayoutInflater.from(getContext()).inflate(
                        R.layout.sub_header_calendar_view, parent, false));
            }

            @Override
            public void onBindViewHolder(CalendarEventViewHolder holder, int pos) {
                super.onBindViewHolder(holder, pos);
                // Only the last row gets bottom padding; with 5 items, only position 4 does.
                holder.setPaddingBottom(pos == (getItemCount() - 1));
            }
        };

        // Started before the list view exists so the placeholder covers the wait for the first
        // data or sync.
        startPlaceHolderView();
        _calendarDataView = new PeopleDetailCalendarListView(_employeeId, _isLoginUser, _recyclerCalendarView, _adapter) {
            // Becomes true on the first completed SyncCalendarAction and is never reset.
            private boolean _isSynced;

            @Override
            protected void onDataChanged(Collection<CalendarEventUIModel> data) {
                super.onDataChanged(data);
                boolean isEmpty = CollectionHelper.isEmpty(data);
                // Non-empty data hides the placeholder at once, and empty data hides it only after
                // a sync has completed.
                if (_isSynced || !isEmpty) {
                    finishPlaceHolderView();
                }
                // Before a sync, an empty list leaves the empty text, list visibility and footer as
                // they are, because it may just be not loaded yet; rows always show.
                if (!_isSynced && isEmpty) {
                    return;
                }

                _txtEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                _recyclerCalendarView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
                LinearLayoutManager layoutManager = getLinearLayoutManager();
                if (layoutManager != null) {
                    // Uses <= 0 so a -1 position with nothing visible hides the footer, matching
                    // the scroll listener.
                    _footerView.setVisibility(layoutManager.findFirstVisibleItemPosition() <= 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable exception) {
                // The exception is not inspected, so a failed sync also ends the placeholder and
                // can show the empty text when the adapter has no rows.
                if (action instanceof SyncCalendarAction) {
                    _isSynced = true;
                    finishPlaceHolderView();
                    if (_adapter.getItemCount() == 0) _txtEmpty.setVisibility(View.VISIBLE);
                }

                if (action instanceof DeleteLeaveStatusAction) {
                    LeaveStatusDeleteType deleteType = ((DeleteLeaveStatusAction) action).getDeleteType();
                    // Success gets a snackbar; every other delete type goes to _showToastMessage,
                    // which ignores types it has no text for.
                    if (deleteType == LeaveStatusDeleteType.Success) {
                        SnackBarMessage.show("Your Future Leave has been deleted.", SnackBarMessage.MessageType.Notification);
                    } else {
                        _showToastMessage(deleteType);
                    }
                }
            }

            @Override
            public void startCalendarAction(ActionBase action) {
                // Lets the list view's collaborators, such as the dialog, start actions through
                // this fragment's startAction.
                startAction(action);
            }
        };

        _decoration = new DoubleHeaderDecoration(_adapter, true);
        _recyclerCalendarView.addItemDecoration(_decoration);

        _footerView = view.findViewById(R.id.footerView);
        _footerView.setOnClickListener(_onFooterViewClicked);

        // The dialog receives the list view, so actions it starts go through startCalendarAction.
        _detailDialog = new CalendarDetailDialog(getContext(), _calendarDataView, R.layout.profile_calendar_action_dlg_layout, _isLoginUser);
    }

    private void _showToastMessage(LeaveStatusDeleteType deleteType) {
        String message = null;
        // Any type not listed, Success included, leaves message null and nothing is shown.
        switch (deleteType) {
            case NotExist:
                message = "It appears that the leave you are trying to delete does not exist anymore.";
                break;
            case CanNotDelete:
                message = "It appears that the leave you are trying to delete is already posted and cannot be deleted.";
                break;
            case NotOwner:
                message = "It appears you do not have the rights to delete this leave.";
                break;
        }

        if (StringHelper.isEmpty(message)) {
            return;
        }

        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Stores the id under the same key that onCreateContentView reads back.
     */
    public static Bundle buildBundle(String employeeId) {
        Bundle bundle = new Bundle();
        bundle.putString(EMPLOYEE_ID, employeeId);
        return bundle;
    }

    private void startPlaceHolderView() {
        _placeHolderView.startAnimation();
        _placeHolderView.setVisibility(View.VISIBLE);
    }

    private void finishPlaceHolderView() {
        _placeHolderView.finishAnimation();
        _placeHolderView.setVisibility(View.GONE);
    }
}
