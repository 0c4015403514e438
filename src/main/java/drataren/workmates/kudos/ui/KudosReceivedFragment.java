/*
 * Shows the kudos one employee has received as a paged, pull-to-refresh list with an empty state.
 * A PagingDataView combines the temporary people map with that employee's received kudos from
 * KudosStore, pairs each kudos with its giver, and dispatches SyncReceivedKudosAction for refresh
 * and paging. A footer watches the store's items-left flag and shows a loading indicator while
 * more may come. Both views are returned from setupSubscribers so the base fragment manages their
 * subscriptions, and the employee id from the arguments is shared by every action and data source.
 */
package drataren.workmates.kudos.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.kudos.action.SyncReceivedKudosAction;
import drataren.workmates.kudos.models.ReceivedKudos;
import drataren.workmates.kudos.models.ReceivedKudosUIModel;
import drataren.workmates.kudos.store.KudosStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.store.TempPeopleStore;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class KudosReceivedFragment extends FragmentBase
{
    private String _employeeId;
    private View _emptyView;
    private RecyclerView _recyclerView;
    private PagingDataView<ReceivedKudosUIModel> _pagingDataView;
    private MoreItemsDataView<Boolean> _hasMoreItemsView;
    private LoadingIndicator _loadingIndicator;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private TextView _txtEmptyDesc;
    private TextView _txtEmpty;
    private View rootView;

    public KudosReceivedFragment()
    {
    }

    public KudosReceivedFragment(String employeeId)
    {
        Bundle args = new Bundle();
        // The id travels in the arguments bundle, which the platform keeps when it recreates the
        // fragment through the empty constructor.
        args.putString("$employeeId", employeeId);
        setArguments(args);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views and paging state are built once; later calls return the cached root instead of
        // inflating and subscribing a second set.
        if (rootView != null) {
            return rootView;
        }

        // Read here rather than in the constructor, so it is also available after the fragment is
        // recreated from its saved arguments.
        _employeeId = getArguments().getString("$employeeId");
        rootView = inflater.inflate(R.layout.kudos_detail_fragment, container, false);
        _swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        _loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        _recyclerView = rootView.findViewById(R.id.recyclerView);
        _txtEmptyDesc = rootView.findViewById(R.id.txtEmptyDesc);
        _emptyView = rootView.findViewById(R.id.emptyView);

        _txtEmpty = rootView.findViewById(R.id.txtEmpty);
        _txtEmpty.setText(getString(R.string.No_Kudos_Received));
        _txtEmptyDesc.setText(getString(R.string.looks_like_there_are_not_any_received_kudos));

        _pagingDataView = new PagingDataView<ReceivedKudosUIModel>(_recyclerView, new KudosReceivedAdapter())
        {
            @Override
            protected ActionBase onNextAction()
            {
                // Loading further pages sends the action with false; the previous-page and
                // full-sync actions below both send true.
                return new SyncReceivedKudosAction(_employeeId, false);
            }

            @Override
            protected ActionBase onPreviousAction()
            {
                NetworkMessageHelper.isShowOffline();
                return new SyncReceivedKudosAction(_employeeId, true);
            }

            @Override
            protected ActionBase onSyncData()
            {
                return new SyncReceivedKudosAction(_employeeId, true);
            }

            @Override
            protected Observable<Collection<ReceivedKudosUIModel>> createDataSource()
            {
                TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
                KudosStore kudosStore = StoreFactory.get(KudosStore.class);
                // If either store is not registered, no data source is created for the list.
                if(tempPeopleStore == null || kudosStore == null)
                    return null;

                // combineLatest emits again whenever either the people map or the kudos set
                // changes, so giver names fill in when people arrive after the kudos.
                return Observable.combineLatest(tempPeopleStore.obsTempPeople, kudosStore.getReceivedKudosSource(_employeeId), new Func2<Map<String, People>, ImmutableSet<ReceivedKudos>, Collection<ReceivedKudosUIModel>>()
                {
                    @Override
                    public Collection<ReceivedKudosUIModel> call(Map<String, People> peopleMap, ImmutableSet<ReceivedKudos> receivedKudos)
                    {
                        // A null from either source is passed on as null, and onDataChanged below
                        // returns early for it, leaving the loading indicator as it was.
                        if (peopleMap == null || receivedKudos == null)
                            return null;

                        List<ReceivedKudosUIModel> receivedKudosUIModels = new ArrayList<>();
                        for (ReceivedKudos item : receivedKudos)
                            receivedKudosUIModels.add(new ReceivedKudosUIModel(item, PeopleHelper.getPeople(peopleMap, item.givenByEmployeeId)));

                        return receivedKudosUIModels;
                    }
                });

            }

            @Override
            protected void onDataChanged(Collection<ReceivedKudosUIModel> data)
            {
                super.onDataChanged(data);
                if(data == null)
                    return;
                // A non-null but empty list hides the indicator and shows the empty view in place
                // of the refresh layout.
                boolean hasData = !CollectionHelper.isEmpty(data);
                _loadingIndicator.hideIndicator();
                UIHelper.setVisibility(_emptyView, !hasData);
                UIHelper.setVisibility(_swipeRefreshLayout, hasData);
            }
        };

        View footerView = LayoutInflater.from(_recyclerView.getContext()).inflate(R.layout.social_list_footer_view, _recyclerView, false);
        _hasMoreItemsView = new MoreItemsDataView<Boolean>(footerView)
        {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View containerView)
            {
                _indicator = containerView.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource()
            {
                return StoreFactory.get(KudosStore.class).getReceivedItemsLeftSource(_employeeId);
            }

            @Override
            protected void onDataChanging(Boolean data)
            {
                // Null counts as more items left, so the footer keeps its indicator until the
                // store reports false.
                boolean isDisplay = data == null || data;
                _indicator.showOrHideIndicator(isDisplay);
            }
        };

        // The footer is inflated separately, so it is attached only after both data views exist.
        _pagingDataView.footer(footerView).swipeRefreshLayout(_swipeRefreshLayout);

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers()
    {
        // Both views are created in onCreateContentView, which must run before the base class
        // subscribes them.
        return  new SubscriptionInfo[] { _pagingDataView, _hasMoreItemsView };
    }
}
