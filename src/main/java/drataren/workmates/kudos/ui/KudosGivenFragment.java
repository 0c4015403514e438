/*
 * Lists, page by page, the kudos an employee has given, inside a swipe-to-refresh list. The paging
 * view joins the given-kudos set from KudosStore with the people map from TempPeopleStore, turning
 * each kudos into a UI model that carries its resolved receivers. It issues SyncGivenKudosAction
 * for next, previous and sync. A footer shows a loading indicator while the store reports items
 * left, and an empty result replaces the list with an empty-state view.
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
import drataren.workmates.kudos.action.SyncGivenKudosAction;
import drataren.workmates.kudos.models.GivenKudos;
import drataren.workmates.kudos.models.GivenKudosUIModel;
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

public class KudosGivenFragment extends FragmentBase {

    private View rootView;
    /**
     * Read from the arguments bundle in onCreateContentView, not set by the constructor.
     */
    private String _employeeId;

    private SwipeRefreshLayout _swipeRefreshLayout;
    private PagingDataView<GivenKudosUIModel> _pagingDataView;
    private RecyclerView _recyclerView;
    private LoadingIndicator _loadingIndicator;

    private TextView _txtEmpty;
    private TextView _txtEmptyDesc;
    private View _emptyView;

    private MoreItemsDataView<Boolean> _hasMoreItemsView;

    /**
     * Android recreates fragments through a public no-argument constructor. For that reason the
     * employee id travels in the arguments bundle, which is restored along with the fragment.
     */
    public KudosGivenFragment() {}

    public KudosGivenFragment(String employeeId) {
        Bundle args = new Bundle();
        args.putString("$employeeId", employeeId);
        setArguments(args);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached and returned again whenever the fragment's view is
        // recreated, for example when the activity swaps this fragment back in. The data views
        // built below are then not rebuilt.
        if (rootView != null) {
            return rootView;
        }

        // The arguments must contain $employeeId, as written by the one-argument constructor.
        _employeeId = getArguments().getString("$employeeId");
        rootView = inflater.inflate(R.layout.kudos_detail_fragment, container, false);

        _swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        _loadingIndicator = rootView.findViewById(R.id.loadingIndicator);
        _recyclerView = rootView.findViewById(R.id.recyclerView);

        _txtEmptyDesc = rootView.findViewById(R.id.txtEmptyDesc);
        _emptyView = rootView.findViewById(R.id.emptyView);
        _txtEmpty = rootView.findViewById(R.id.txtEmpty);
        _txtEmpty.setText(getString(R.string.No_Kudos_Given));
        _txtEmptyDesc.setText(getString(R.string.looks_like_there_are_not_any_given_kudos));

        _pagingDataView = new PagingDataView<GivenKudosUIModel>(_recyclerView, new KudosGivenAdapter()) {

            @Override
            protected ActionBase onNextAction() {
                // Paging forward passes false, while previous and sync both pass true.
                return new SyncGivenKudosAction(_employeeId, false);
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return new SyncGivenKudosAction(_employeeId, true);
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncGivenKudosAction(_employeeId, true);
            }

            @Override
            protected Observable<Collection<GivenKudosUIModel>> createDataSource() {

                TempPeopleStore tempPeopleStore = StoreFactory.get(TempPeopleStore.class);
                KudosStore kudosStore = StoreFactory.get(KudosStore.class);

                // If either store is unavailable, no source is created.
                if (tempPeopleStore == null || kudosStore == null) {
                    return null;
                }

                // The whole UI list is rebuilt every time either the people map or the kudos set
                // emits.
                return Observable.combineLatest(
                        tempPeopleStore.obsTempPeople,
                        kudosStore.getGivenKudosSource(KudosGivenFragment.this._employeeId),
                        new Func2<Map<String, People>, ImmutableSet<GivenKudos>, Collection<GivenKudosUIModel>>() {
                            @Override
                            public Collection<GivenKudosUIModel> call(Map<String, People> currentPeoples, ImmutableSet<GivenKudos> kudosSet) {
                                // The result is null until both inputs have a value. onDataChanged
                                // below skips null, so the loading indicator stays visible.
                                if (currentPeoples == null || kudosSet == null) {
                                    return null;
                                }

                                List<GivenKudosUIModel> results = new ArrayList<>();
                                List<People> receivedPeople;
                                // Receiver ids with no match in the people map are dropped. For
                                // example, ids [a, b] where only a is known produce a model with
                                // one receiver. A kudos whose receivers are all unknown still
                                // appears, with an empty list.
                                for (GivenKudos item : kudosSet) {
                                    receivedPeople = new ArrayList<>();
                                    for (String id : item.receivedEmployeeIds) {
                                        People people = PeopleHelper.getPeople(currentPeoples, id);
                                        if (people != null)
                                            receivedPeople.add(people);
                                    }

                                    results.add(new GivenKudosUIModel(item, receivedPeople));
                                }

                                return results;
                            }

                        });

            }

            @Override
            protected void onDataChanged(Collection<GivenKudosUIModel> newData) {
                super.onDataChanged(newData);

                // Only a non-null result hides the loading indicator. An empty collection shows
                // the empty view in place of the list, and a non-empty one does the reverse.
                if (newData != null) {
                    boolean isEmpty = CollectionHelper.isEmpty(newData);

                    _loadingIndicator.hideIndicator();
                    UIHelper.setVisibility(_emptyView, isEmpty);
                    UIHelper.setVisibility(_swipeRefreshLayout, !isEmpty);
                }
            }
        };

        View footerView = LayoutInflater.from(_recyclerView.getContext())
                .inflate(R.layout.social_list_footer_view, _recyclerView, false);

        _hasMoreItemsView = new MoreItemsDataView<Boolean>(footerView) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View rootView) {
                _indicator = rootView.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(KudosStore.class).getGivenItemsLeftSource(_employeeId);
            }

            @Override
            protected void onDataChanging(Boolean hasItems) {
                // A null value counts as items remaining, so the footer indicator stays visible
                // until the store reports false.
                boolean isLoading = hasItems == null ? true : hasItems;
                _indicator.showOrHideIndicator(isLoading);
            }
        };

        // The footer and swipe layout are attached only after the footer's data view exists. Each
        // call returns the paging view, which is what allows the chain.
        _pagingDataView.footer(footerView).swipeRefreshLayout(_swipeRefreshLayout);

        return rootView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Both views are handed to the base class as subscribers. They exist only after
        // onCreateContentView has run.
        return new SubscriptionInfo[]{_pagingDataView, _hasMoreItemsView};
    }
}
