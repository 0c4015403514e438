/*
 * Lists who is away on time off, with a Today tab and an Upcoming tab switched by an IndicatorBar.
 * Each tab has its own RecyclerView fed by a ListDataView over a TimeOffUISource stream. Only the
 * Today list supplies a sync action, and its updates also set the header count and the
 * person/people label. onSelectedTab shows one group view and hides the other, and both data views
 * are handed to the base activity through setupSubscribers.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.activity.SettingsObserverActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderDecoration;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.action.SyncTimeOffLeaveAction;
import drataren.workmates.timeOff.store.TimeOffUISource;

import rx.Observable;

public class TimeOffPeopleLeaveActivity extends SettingsObserverActivity implements IndicatorBar.OnSelectionChangedListener
{
    /**
     * Intent extra key shared by startActivity and onCreateContentView; true opens the screen on
     * the Upcoming tab.
     */
    private static String FOCUS_UPCOMING = "$upcoming";

    private TransformImage _btnClose;
    private TextView _txtNumber, _txtStatus, _txtTodayEmpty, _txtUpcomingEmpty;
    private ViewGroup _todayGroupView, _upcomingGroupView;
    private RecyclerView _recyclerViewToday, _recyclerViewUpcoming;
    private IndicatorBar _indPersonOut;

    //data
    private ListDataView<PeopleUIModel> _lstTodayDataView;
    private ListDataView<PeopleUIModel> _lstUpcomingView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState)
    {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.time_off_people_leave_activity);

        int color = getResources().getColor(R.color.bg_time_off_header_color);
        UIHelper.updateStatusBarColor(getWindow(), color);

        final String loginUserId = AuthenticationStore.getUserId();
        // $upcoming set to true gives index 1 (Upcoming); otherwise index 0 (Today). The extra
        // defaults to false.
        int selectedIdx = getIntent().getBooleanExtra(FOCUS_UPCOMING, false) ? 1 : 0;

        //header
        _btnClose = (TransformImage) findViewById(R.id.btnClose);
        _btnClose.setOnClickListener(onCloseClickListener);

        _txtNumber = (TextView) findViewById(R.id.txtNumber);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _txtTodayEmpty = (TextView) findViewById(R.id.txtTodayEmpty);
        _txtUpcomingEmpty = (TextView) findViewById(R.id.txtUpcomingEmpty);
        _todayGroupView = (ViewGroup) findViewById(R.id.todayGroupView);
        _upcomingGroupView = (ViewGroup) findViewById(R.id.upcomingGroupView);
        _recyclerViewToday = (RecyclerView) findViewById(R.id.recyclerViewToday);
        _recyclerViewUpcoming = (RecyclerView) findViewById(R.id.recyclerViewUpcoming);

        _indPersonOut = (IndicatorBar) findViewById(R.id.indPersonOut);
        _indPersonOut.setEnableIndicator(true);
        // The listener is added before setCurrentItem so that any selection callback for the
        // starting tab reaches onSelectedTab and sets the visible group.
        _indPersonOut.addOnSelectionChanged(this);
        _indPersonOut.setCurrentItem(selectedIdx);
        _indPersonOut.setBackgroundColor(getResources().getColor(R.color.bg_time_off_color));

        // Adapter for the Today list: rows inflate group_recycler_item with the signed-in user's
        // id and, after the base binding, hide the image status and show the time-off type.
        PeopleListAdapter adapter = new PeopleListAdapter()
        {
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType)
            {
                return new PeopleListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.group_recycler_item, parent, false), loginUserId, false);
            }


            @Override
            public void onBindDataViewHolder(PeopleListViewHolder holder, int position)
            {
                // The base binding runs first, so the two calls below act on a row that is already
                // filled.
                super.onBindDataViewHolder(holder, position);
                holder.showImageStatusType(false);
                holder.showTimeOffType();
            }
        };

        _lstTodayDataView = new ListDataView<PeopleUIModel>(_recyclerViewToday, adapter)
        {
            // Each data view owns its own TimeOffUISource instance.
            private TimeOffUISource _timeOffUISource = new TimeOffUISource();

            @Override
            protected ActionBase onSyncData()
            {
                // The Upcoming list returns null from its onSyncData, so this is the only sync
                // action the screen supplies.
                return new SyncTimeOffLeaveAction();
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource()
            {
                return _timeOffUISource.timeOffToday();
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data)
            {
                super.onDataChanged(data);
                boolean isEmpty = !CollectionHelper.isEmpty(data);

                _txtTodayEmpty.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                _recyclerViewToday.setVisibility(!isEmpty ? View.GONE : View.VISIBLE);

                // The header count and label follow the Today list only; a size of 1 picks the
                // singular string, and any other size, 0 included, picks the plural one.
                _txtNumber.setText(String.valueOf(data.size()));
                _txtStatus.setText(getResources().getString(data.size() == 1 ? R.string.time_off_person_out : R.string.time_off_people_out));
            }
        };

        // Kept final and shared with the StickyHeaderDecoration added below, so headers are drawn
        // from the same adapter that binds the rows.
        final TimeOffUpcomingAdapter upcomingAdapter = new TimeOffUpcomingAdapter(loginUserId);
        _lstUpcomingView = new ListDataView<PeopleUIModel>(_recyclerViewUpcoming, upcomingAdapter)
        {
            private TimeOffUISource _timeOffUISource = new TimeOffUISource();

            @Override
            protected ActionBase onSyncData()
            {
                return null;
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource()
            {
                return _timeOffUISource.upcoming();
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data)
            {
                super.onDataChanged(data);

                boolean isEmpty = !CollectionHelper.isEmpty(data);
                _txtUpcomingEmpty.setVisibility(!isEmpty ? View.VISIBLE : View.GONE);
                _recyclerViewUpcoming.setVisibility(!isEmpty ? View.GONE : View.VISIBLE);
            }
        };

        _recyclerViewUpcoming.addItemDecoration(new StickyHeaderDecoration(upcomingAdapter));
    }

    @Override
    public void onSelectedTab(int position)
    {
        // Position 0 shows Today; any other position shows Upcoming.
        boolean isToday = position == 0;
        _todayGroupView.setVisibility(isToday ? View.VISIBLE : View.GONE);
        _upcomingGroupView.setVisibility(isToday ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onFocusSelectedTab(int position)
    {
    }

    @Override
    public void onUnSelectedTab(int position)
    {
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Both fields are set only in onCreateContentView, so it must run before this array is
        // built.
        return new SubscriptionInfo[]{_lstTodayDataView, _lstUpcomingView};
    }

    protected View.OnClickListener onCloseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * upcoming is stored under FOCUS_UPCOMING and chooses the starting tab.
     */
    public static void startActivity(Context context, boolean upcoming)
    {
        Intent intent = new Intent(context, TimeOffPeopleLeaveActivity.class);
        intent.putExtra(FOCUS_UPCOMING, upcoming);
        context.startActivity(intent);
    }
}
