/*
 * Abstract fragment for a pull-to-refresh, paged list with a loading footer and placeholder,
 * empty, empty-search and offline views. Subclasses supply the sync, next-page and previous-page
 * actions, the item and more-items observables, the adapter, and rules for what counts as synced
 * or as a search. PagingDataView runs those actions and feeds emitted items back through
 * onDataChanged, which updates hasData. A network-state subscription updates isOffline, and
 * updateUI combines hasData, isSync, isOffline and isSearch to choose which state view shows.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.lifeCycle.FragmentLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.framework.helper.LogHelper;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.shared.ui.view.HeaderFilterView;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * T must implement DetectableChange and VH must bind T, matching the adapter returned by
 * getAdapter.
 */
public abstract class PagingListFragment<T extends DetectableChange, VH extends RecyclerViewHolder<T>> extends FragmentBase {
    protected View rootView;
    protected View separateLineView;
    protected LoadingLayout placeHolderView;
    protected View emptySearchView;
    protected View noInternetView;
    protected View emptyDataView;
    protected TextView txtEmptyText;
    protected TextView txtOffline;
    protected RecyclerView recyclerView;

    protected SwipeRefreshLayout refreshLayout;
    protected PagingDataView<T> dataView;
    /**
     * Created in addFooter and listed in setupSubscribers, so it drives the footer's loading
     * indicator.
     */
    protected MoreItemsDataView<Boolean> moreDataView;
    protected View footerListView;
    /**
     * Becomes true once isAction accepts an executed action and is never reset here, so the empty
     * views stay suppressed until the first sync has happened.
     */
    protected boolean isSync = false;
    /**
     * Recomputed on each data emission; true only when the latest collection is non-empty.
     */
    protected boolean hasData = false;
    protected boolean isOffline = false;
    protected HeaderFilterView filterView;
    /**
     * Created in onCreateContentView and released in the destroy hook registered in
     * attachedLifeCycle.
     */
    protected Subscription _networkSubscription;

    @Override
    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);
        lifeCycle.addOnDestroy(new Action0() {
            @Override
            public void call() {
                // Null when the fragment is destroyed before its content view was built.
                if (_networkSubscription != null)
                    _networkSubscription.unsubscribe();
            }
        });
    }
    @Override
    protected final View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view so the data view, footer and network subscription are built only
        // once per fragment instance.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.pagging_list_fragment, container, false);
        separateLineView = rootView.findViewById(R.id.separateLineView);
        placeHolderView = (LoadingLayout) rootView.findViewById(R.id.placeHolderView);
        emptySearchView = rootView.findViewById(R.id.emptySearchView);
        noInternetView = rootView.findViewById(R.id.noInternetView);
        emptyDataView = rootView.findViewById(R.id.emptyDataView);
        filterView = (HeaderFilterView) rootView.findViewById(R.id.headerFilterView);
        txtEmptyText = (TextView) rootView.findViewById(R.id.txtEmptyText);
        txtOffline = (TextView) rootView.findViewById(R.id.txtOffline);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Spacing comes from converting 8 with UIHelper.convertPxToDp against the recycler.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(recyclerView, 8)));


        // ScrollType.FIRST makes onDataChanged scroll to the top whenever non-empty data arrives.
        dataView = new PagingDataView<T>(recyclerView, getAdapter(), PagingDataView.ScrollType.FIRST) {

            @Override
            protected ActionBase onNextAction() {
                return PagingListFragment.this.nextAction();
            }

            @Override
            protected ActionBase onPreviousAction() {
                NetworkMessageHelper.isShowOffline();
                return PagingListFragment.this.previousAction();
            }

            @Override
            protected ActionBase onSyncData() {
                NetworkMessageHelper.isShowOffline();
                return PagingListFragment.this.action();
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable exception) {
                super.onActionExecuted(action, exception);
                // The subclass decides which actions, and which outcomes, count as a completed
                // sync.
                if (isAction(action, exception)) {
                    isSync = true;
                }
            }

            @Override
            protected Observable<Collection<T>> createDataSource() {
                return obsData();
            }

            @Override
            protected void onDataChanged(Collection<T> data) {
                super.onDataChanged(data);
                // An empty or null-like collection, by CollectionHelper.isEmpty, sets hasData
                // false, so updateUI can show an empty or placeholder view.
                hasData = !CollectionHelper.isEmpty(data);
                if (hasData && getScrollType() == PagingDataView.ScrollType.FIRST) scrollToTop();
                updateUI();
            }
        };
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh is handed to the data view, which triggers onSyncData.
        dataView.swipeRefreshLayout(refreshLayout);
        // addHeader and addFooter run after dataView exists because addFooter attaches the footer
        // through dataView.
        addHeader(getContext());
        addFooter();

        // Runs after header and footer are attached, so subclasses see every view already created.
        onInitView();

        _networkSubscription = ApplicationState.onNetworkStateChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isNetworkAvailable) {
                        // A null value is treated the same as no network.
                        isOffline = isNetworkAvailable == null || isNetworkAvailable == false;
                        updateUI();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LogHelper.INSTANCE.error(throwable);
                    }
                });
        // Seeds the flag from the current network state, since the stream may not emit until the
        // state changes.
        isOffline = NetworkHelper.isOffline();
        return rootView;
    }

    protected abstract void onInitView();

    /**
     * Both entries are created in onCreateContentView, so this must run after it or the array
     * holds nulls.
     */
    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[] {
                dataView,
                moreDataView
        };
    }

    protected abstract ActionBase action();

    protected abstract ActionBase nextAction();

    protected abstract ActionBase previousAction();

    protected abstract Observable<Collection<T>> obsData();

    protected abstract Observable<Boolean> obsMore();

    protected abstract boolean isAction(ActionBase action, Throwable exception);

    protected abstract boolean isSearch();

    /**
     * Called once, while the data view is being created.
     */
    protected abstract HeaderAndFooterRecyclerAdapter<T, VH> getAdapter();

    protected void updateUI() {
        onUpdateUI();
        // A header counts as content, so a list with only a header does not show the empty views.
        boolean hasItem = hasData || dataView.hasHeader();
        UIHelper.updateSyncUI(hasItem, isSync, isSearch(), isOffline, placeHolderView, emptyDataView, emptySearchView, noInternetView, txtOffline);
    }

    /**
     * Hook run at the start of every updateUI call; the default does nothing.
     */
    protected void onUpdateUI() {

    }

    /**
     * Hook for adding a header before the footer is attached; the default adds none.
     */
    protected void addHeader(Context context) {

    };

    protected void addFooter() {
        // Inflated with the recycler as parent but not attached, so it gets proper layout params
        // before being added as the footer.
        footerListView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.social_list_footer_view, recyclerView, false);
        moreDataView = new MoreItemsDataView<Boolean>(footerListView) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View view) {
                _indicator = (LoadingIndicator)view.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<Boolean> createDataSource() {
                return obsMore();

            }

            @Override
            protected void onDataChanging(Boolean data) {
                // Each boolean from obsMore shows the spinner when true and hides it when false.
                _indicator.showOrHideIndicator(data);
            }
        };

        dataView.footer(footerListView);
    }

    /**
     * Applies the same extra top padding to the list and every state view so they line up below an
     * overlaying header.
     */
    protected void setPaddingTop(int paddingTop) {
        UIHelper.setExtraPadding(recyclerView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(emptyDataView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(noInternetView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(emptySearchView, 0, paddingTop, 0, 0);
        UIHelper.setExtraPadding(placeHolderView, 0, paddingTop, 0, 0);
        // Example: a recycler top padding of 120 after setExtraPadding and a current end offset of
        // 64 put the refresh spinner's end position at 184.
        refreshLayout.setProgressViewOffset(false, 0, recyclerView.getPaddingTop() + refreshLayout.getProgressViewEndOffset());
    }

    /**
     * Default does nothing; searchable subclasses override it.
     */
    public void executeSearch(String searchKey) {

    }

    public void showFilter(boolean isVisible) {
        UIHelper.setVisibility(filterView, isVisible);
    }
}
