/*
 * Shows the people who have one leave status, which the caller picks: a header coloured and
 * labelled for that status, plus two lists, people out today and upcoming leaves. An indicator bar
 * switches between pages of the personal container. buildFragment stores the status in the
 * argument bundle. onCreateContentView reads it back first, because _init and both list filters
 * compare against _statusType. Both data views are handed to the base class through
 * setupSubscribers. On each emission they swap their list for an empty-state text, and the today
 * list also writes its count into the header.
 */
package drataren.workmates.people.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.people.models.PeopleLeaveUIModel;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleLeaveUISource;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;

public class PeopleOutFragment extends FragmentBase implements IndicatorBar.OnSelectionChangedListener{
    /**
     * Bundle key shared by buildFragment and onCreateContentView, so the status written by one is
     * the status read by the other.
     */
    private static String STATUS_TYPE = "$status_type";
    private ListDataView<PeopleUIModel> _lstTodayDataView;
    private TextView _txtNumber;
    private TextView _txtStatus;
    private TextView _txtTodayEmpty;
    private TextView _txtComingEmpty;
    private ImageView _imgStatus;
    private RecyclerView _recyclerPeopleToday;
    private RecyclerView _recyclerPeopleUpcoming;
    private LeaveStatusType _statusType;
    private ListDataView<PeopleLeaveUIModel> _lstUpcomingDataView;
    private LinearLayout _headerContainer;
    private ViewGroup _viewHolder;
    private IndicatorBar _indPersonOut;
    /**
     * Resolved colour int for the chosen status, used as both the fill and the stroke of the
     * header background in _init.
     */
    private int _headerBackground;
    private String _loginUserId;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is only non-null when the fragment was created through buildFragment or
        // given arguments some other way. A null status would make the switch in _init throw, so
        // this must run before _init.
        _statusType = (LeaveStatusType) getArguments().get(STATUS_TYPE);
        _loginUserId = AuthenticationStore.getUserId();

        View rootView = inflater.inflate(R.layout.people_out_fragment, container, false);
        _headerContainer = rootView.findViewById(R.id.headerContainer);
        _txtNumber = rootView.findViewById(R.id.txtNumber);
        _txtStatus = rootView.findViewById(R.id.txtStatus);
        _imgStatus = rootView.findViewById(R.id.imgStatus);
        _txtTodayEmpty = rootView.findViewById(R.id.txtTodayEmpty);
        _txtComingEmpty = rootView.findViewById(R.id.txtUpcomingEmpty);

        _viewHolder = rootView.findViewById(R.id.viewPersonalContainer);
        _indPersonOut = rootView.findViewById(R.id.indPersonOut);
        // The listener is registered before item 0 is selected, so a selection callback from
        // setCurrentItem can already reach onSelectedTab.
        _indPersonOut.addOnSelectionChanged(this);
        _indPersonOut.setEnableIndicator(true);
        _indPersonOut.setCurrentItem(0);
        // Must come after the header views, the empty-state texts and the indicator are found,
        // because _init writes to all of them.
        _init();

        _recyclerPeopleToday = rootView.findViewById(R.id.recyclerPeopleToday);
        // Narrows the shared list of all people to those whose current leaveStatus equals this
        // fragment's status, and who also pass the base class's search-term filter.
        PeopleListAdapter adapter = new PeopleListAdapter(null, false){
            @Override
            public PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.group_recycler_item, parent, false);
                // The logged-in user id is handed to each row holder.
                return new PeopleListViewHolder(view, _loginUserId, false, false);
            }

            @Override
            protected boolean isMatchedFilter(PeopleUIModel entity, String term) {
                return entity.people.leaveStatus == _statusType && super.isMatchedFilter(entity, term);
            }
        };
        _lstTodayDataView = new ListDataView<PeopleUIModel>(_recyclerPeopleToday, adapter) {
            // One source per data view, created when the data view is created.
            private PeopleUISource _peopleUISource = new PeopleUISource();

            @Override
            protected ActionBase onSyncData() {
                // No sync action is supplied, so this list only shows what the people source
                // emits.
                return null;
            }

            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return _peopleUISource.peoples();
            }

            @Override
            protected void onDataChanged(Collection<PeopleUIModel> data) {
                super.onDataChanged(data);

                // A null or empty collection shows the "no one" text and hides the list. A
                // collection of 5 shows the list and writes "5" into the header count; an empty
                // one writes "0".
                boolean hasData = !CollectionHelper.isEmpty(data);
                _txtTodayEmpty.setVisibility(hasData ? View.GONE : View.VISIBLE);
                _recyclerPeopleToday.setVisibility(hasData ? View.VISIBLE : View.GONE);

                String number = hasData ? String.valueOf(data.size()) : "0";
                _txtNumber.setText(number);
            }
        };

        _recyclerPeopleUpcoming = rootView.findViewById(R.id.recyclerPeopleUpcoming);
        PeopleLeaveListAdapter leaveAdapter = new PeopleLeaveListAdapter() {
            @Override
            public PeopleLeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.general_recycler_item, parent, false);
                return new PeopleLeaveViewHolder(view, false);
            }

            @Override
            protected boolean isMatchedFilter(PeopleLeaveUIModel entity, String term) {
                // Unlike the today list, the search term is ignored here. A leave is kept only
                // when its status matches, its person exists and that person is active. The null
                // check comes first, so isActiveUser is never called on a missing person.
                if(entity.peopleLeave.status != _statusType || entity.people == null){
                    return false;
                }

                return entity.people.isActiveUser();
            }
        };

        _lstUpcomingDataView = new ListDataView<PeopleLeaveUIModel>(_recyclerPeopleUpcoming, leaveAdapter) {
            private PeopleLeaveUISource _peopleLeaveUISource = new PeopleLeaveUISource();

            @Override
            protected ActionBase onSyncData() {
                return null;
            }

            @Override
            protected Observable<Collection<PeopleLeaveUIModel>> createDataSource() {
                return _peopleLeaveUISource.dataSource();
            }

            @Override
            protected void onDataChanged(Collection<PeopleLeaveUIModel> data) {
                super.onDataChanged(data);

                boolean hasData = !CollectionHelper.isEmpty(data);
                // Same empty-state swap as the today list, without touching the header count.
                _txtComingEmpty.setVisibility(hasData ? View.GONE : View.VISIBLE);
                _recyclerPeopleUpcoming.setVisibility(hasData ? View.VISIBLE : View.GONE);
            }
        };

        return rootView;
    }

    /**
     * Both data views are returned so the base class can subscribe them to their sources.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _lstTodayDataView,
                _lstUpcomingDataView
        };
    }

    /**
     * Focus and unselect events need no work; only a completed selection changes the visible page.
     */
    @Override
    public void onFocusSelectedTab(int position){

    }

    @Override
    public void onUnSelectedTab(int position){

    }

    /**
     * Each position is an index into the children of _viewHolder. With three children and position
     * 1, child 1 is shown and children 0 and 2 are hidden. A position outside the range hides
     * every child.
     */
    @Override
    public void onSelectedTab(int position){
        View view;
        for(int inx = 0; inx < _viewHolder.getChildCount(); inx++){
            view = _viewHolder.getChildAt(inx);
            view.setVisibility(inx == position ? View.VISIBLE : View.GONE);
        }
    }

    private void _init(){
        Resources resources = getResources();
        // For a status that matches no case, icon and _headerBackground stay 0 and the status and
        // empty-state texts are left as they are.
        int icon = 0;
        switch (_statusType){
            default:
                break;
            case OutOfOffice:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_out_office));

                _headerBackground = resources.getColor(R.color.social_out_office);
                _txtStatus.setText(R.string.out_of_office);
                icon = R.drawable.office_animal;
                _txtTodayEmpty.setText("Looks like no one is Out Of Office." );
                _txtComingEmpty.setText("Looks like no one will be Out Of Office.");

                break;
            case Parental:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_parental));

                _headerBackground = resources.getColor(R.color.social_parental);
                _txtStatus.setText(R.string.parental);
                icon = R.drawable.parental_animal;
                _txtTodayEmpty.setText("Looks like no one is on Parental Leave.");
                _txtComingEmpty.setText("Looks like no one will be on Parental Leave.");
                break;
            case Vacation:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_vacation));

                _headerBackground = resources.getColor(R.color.social_vacation);
                _txtStatus.setText(R.string.on_vacation);
                icon = R.drawable.vacation_animal;

                _txtTodayEmpty.setText("Looks like no one is on Vacation." );
                _txtComingEmpty.setText("Looks like no one will be on Vacation.");
                break;
            case Remote:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_remote));

                _headerBackground = resources.getColor(R.color.social_remote);
                _txtStatus.setText(R.string.remote);
                icon = R.drawable.remote_animal;

                _txtTodayEmpty.setText("Looks like no one is working Remote.");
                _txtComingEmpty.setText("Looks like no one will be working Remote.");
                break;
            case Sick:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_sick));

                _headerBackground = resources.getColor(R.color.social_sick);
                _txtStatus.setText(R.string.sick);
                icon = R.drawable.sick_animal;

                _txtTodayEmpty.setText("Looks like no one is Sick.");
                _txtComingEmpty.setText("Looks like no one will be Sick.");
                break;
            case BusinessTrip:
                _indPersonOut.setBackgroundColor(resources.getColor(R.color.social_business));

                _headerBackground = resources.getColor(R.color.social_business);
                _txtStatus.setText(R.string.business_trip);
                icon = R.drawable.business_animal;

                _txtTodayEmpty.setText("Looks like no one is on Business Trip.");
                _txtComingEmpty.setText("Looks like no one will be on Business Trip.");
                break;
        }
        // Set for every status, after the case-specific background colour.
        _indPersonOut.setAlpha(0.8f);

        _imgStatus.setImageResource(icon);
        // The status icon is hidden when the static post style setting is enabled.
        UIHelper.setVisibility(_imgStatus, !(SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled()));

        Drawable headerBackground = _headerContainer.getBackground();
        // The stroke width comes from converting 3 through UIHelper against the header view.
        int strokeWidth = UIHelper.convertPxToDp(_headerContainer, 3);

         // Only a GradientDrawable background is tinted, with stroke and fill in the same status
         // colour; any other background type keeps its look.
         if(headerBackground instanceof GradientDrawable){
            GradientDrawable background = (GradientDrawable)headerBackground;
            background.setStroke(strokeWidth, _headerBackground);
            background.setColor(_headerBackground);
        }
    }

    /**
     * Factory that stores the status as a Serializable argument. Android keeps fragment arguments
     * when it recreates the fragment, so onCreateContentView can always read the status back.
     */
    public static PeopleOutFragment buildFragment(LeaveStatusType statusType){
        Bundle bundle = new Bundle();
        bundle.putSerializable(STATUS_TYPE, statusType);

        PeopleOutFragment peopleOutFragment = new PeopleOutFragment();
        peopleOutFragment.setArguments(bundle);
        return peopleOutFragment;
    }
}
