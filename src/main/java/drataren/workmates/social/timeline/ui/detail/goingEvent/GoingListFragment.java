/*
 * Shows one attendee list for an event as a recycler of people rows. buildFragment stores the
 * going type in the fragment arguments. onCreateContentView reads it back, builds a people adapter
 * that inflates group_recycler_item rows, and wraps both in a ListDataView whose data comes from
 * PeopleUISource.goingSource for that type. The list view is the fragment's only subscription. It
 * starts no sync itself, so its data must be loaded by other code, such as the hosting activity's
 * sync action.
 */
package drataren.workmates.social.timeline.ui.detail.goingEvent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.social.ui.widget.GoingListAdapter;

import rx.Observable;

public class GoingListFragment extends FragmentBase {
    private RecyclerView _recyclerView;
    private GoingListAdapter _adapter;
    private ListDataView<PeopleUIModel> _listDataView;

    /**
     * This arguments key is shared by buildFragment and onCreateContentView.
     */
    private static String EVENT_TYPE = "$EventType";
    private String _goingType;

    /**
     * Android needs a public no-argument constructor to recreate fragments, which is why the going
     * type travels in the arguments Bundle instead of a constructor parameter.
     */
    public GoingListFragment() {}

    public static GoingListFragment buildFragment(String goingType) {
        GoingListFragment fragment = new GoingListFragment();

        Bundle args = new Bundle();
        args.putString(EVENT_TYPE, goingType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // getArguments() is null unless the fragment was made through buildFragment or given
        // arguments some other way, and then this line throws.
        _goingType = (String)getArguments().get(EVENT_TYPE);
        View view = inflater.inflate(R.layout.going_list_fragment, viewGroup, false);
        _recyclerView = view.findViewById(R.id.recycleView);

        // The logged-in user id is read once per view creation and captured by every row holder
        // the adapter creates.
        String loginUserId = AuthenticationStore.getUserId();

        // Row creation is overridden so each attendee uses the group list item layout.
        PeopleListAdapter peopleAdapter = new PeopleListAdapter(true) {
            @Override
            protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.group_recycler_item, parent, false);
                return new PeopleListViewHolder(itemView, loginUserId, false);
            }
        };

        _listDataView = new ListDataView<PeopleUIModel>(_recyclerView, peopleAdapter) {
            @Override
            protected Observable<Collection<PeopleUIModel>> createDataSource() {
                return new PeopleUISource().goingSource(_goingType);
            }

            @Override
            protected ActionBase onSyncData() {
                // Returning null means this list triggers no load of its own.
                return null;
            }
        };

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // _listDataView is built in onCreateContentView, so this must run after the view is
        // created or the array holds null.
        return new SubscriptionInfo[]{_listDataView};
    }
}
