/*
 * Shows the pending posts of one group in a list, with a back header whose badge counts them, plus
 * a loading placeholder, a no-internet view and an empty view. onCreateContentView wires a
 * TimelineAdapter and a ListDataView whose data comes from GroupHelper.obsPendingPosts and whose
 * sync is a SyncPendingPostsAction for the same group id. setupSubscribers hands that list and a
 * network-state subscription back to the base class. The three flags _hasData, _isOnline and
 * _isSyncing are shared by those callbacks, and each callback that changes them calls
 * _switchStateView, which sets every visibility from the flags alone.
 */
package drataren.workmates.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.actions.SyncPendingPostsAction;
import drataren.workmates.social.helpers.SortHelper;
import drataren.workmates.social.models.item.SocialItem;
import drataren.workmates.social.models.item.SocialItemUIModel;
import drataren.workmates.social.timeline.ui.list.TimelineAdapter;
import drataren.workmates.social.timeline.ui.list.viewHolder.SocialItemViewHolder;
import drataren.workmates.social.timeline.ui.list.viewHolder.ViewHolderFactory;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func1;

public class PendingPostActivity extends ProcessActivity {
    private String _groupId;
    private BackHeaderView _headerView;
    private RecyclerView _recyclerView;
    private View _noInternetView;
    private View _placeHolderLayout;
    private LoadingLayout _placeHolderView1;
    private LoadingLayout _placeHolderView2;
    private LoadingLayout _placeHolderView3;
    private View _emptyDataView;
    private ListDataView<SocialItemUIModel<SocialItem>> _listDataView;

    /**
     * True when the latest emitted list is non-empty, or when the finished sync for this group
     * reported data; starts false.
     */
    private boolean _hasData;
    /**
     * Starts true so the no-internet view stays hidden until the first network state arrives.
     */
    private boolean _isOnline = true;
    /**
     * Starts true and is only ever set to false, when this group's sync action completes, so after
     * that the placeholder cannot come back.
     */
    private boolean _isSyncing = true;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.post_request_activity);

        // The key must match the one written in startActivity; without it the id is null, and the
        // sync action, the item stamping and the completion match all use that null.
        _groupId = getIntent().getStringExtra("$groupId");

        _headerView = findViewById(R.id.headerView);
        _headerView.showNumber(true);
        _headerView.setTitle(getResources().getString(R.string.pending_posts));
        // Shows the count passed by the caller, 0 if absent, until onDataChanging replaces it with
        // the synchronized count.
        _headerView.setNumber(getIntent().getIntExtra("$pendingCount", 0));

        _recyclerView = findViewById(R.id.recyclerView);
        _emptyDataView = findViewById(R.id.emptyDataView);
        _noInternetView = findViewById(R.id.noInternetView);
        _placeHolderLayout = findViewById(R.id.placeHolderLayout);
        _placeHolderView1 = findViewById(R.id.placeHolderViewFirst);
        _placeHolderView2 = findViewById(R.id.placeHolderViewSecond);
        _placeHolderView3 = findViewById(R.id.placeHolderViewThird);

        ((TextView)_emptyDataView.findViewById(R.id.txtEmptyText))
                .setText(Html.fromHtml(getResources().getString(R.string.no_pending_posts)));

        //========== RecyclerView ==============//
        _recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(_recyclerView, 8)));
        ((SimpleItemAnimator) _recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        TimelineAdapter adapter = new TimelineAdapter() {
            @Override
            protected SocialItemViewHolder onCreateDataViewHolder(ViewGroup parent, int dataType) {
                SocialItemViewHolder item = ViewHolderFactory.getView(parent, dataType);
                // Every holder this adapter creates is switched into its pending-post display
                // mode.
                item.setShowPending(true);

                return item;
            }

            @Override
            protected int onSort(SocialItemUIModel<SocialItem> item1, SocialItemUIModel<SocialItem> item2) {
                // Ordering compares the wrapped social items, not the UI models.
                return SortHelper.onSort(item1.socialItem, item2.socialItem);
            }
        };

        _listDataView = new ListDataView<SocialItemUIModel<SocialItem>>(_recyclerView, adapter) {
                    @Override
                    protected ActionBase onSyncData() { return new SyncPendingPostsAction(_groupId); }

                    @Override
                    protected Observable<Collection<SocialItemUIModel<SocialItem>>> createDataSource() {
                        // Each emitted collection is passed through after stamping _groupId onto
                        // every item, changing the items in place; a null collection is forwarded
                        // as null.
                        return GroupHelper.obsPendingPosts(_groupId).map(new Func1<Collection<SocialItemUIModel<SocialItem>>, Collection<SocialItemUIModel<SocialItem>>>() {
                            @Override
                            public Collection<SocialItemUIModel<SocialItem>> call(Collection<SocialItemUIModel<SocialItem>> items) {
                                if (items != null) {
                                    for (SocialItemUIModel<SocialItem> item : items) {
                                        item.socialItem.groupId = _groupId;
                                    }
                                }

                                return items;
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(Collection<SocialItemUIModel<SocialItem>> items) {
                        super.onDataChanging(items);

                        // Example: three items of which two report isSynchronized() give _hasData
                        // true and a header badge of 2; a null or empty list gives false and 0.
                        _hasData = items != null && items.size() > 0;
                        int itemsSynced = 0;
                        if (items != null) {
                            for (SocialItemUIModel<SocialItem> item : items) {
                                if (item.socialItem.isSynchronized()) itemsSynced++;
                            }
                        }
                        _headerView.setNumber(itemsSynced);
                        _switchStateView();
                    }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable e) {
                // Other action types, and sync actions for a different group id, are ignored; the
                // error argument is not read.
                SyncPendingPostsAction syncAction = action instanceof SyncPendingPostsAction ? (SyncPendingPostsAction)action: null;
                if(syncAction != null && StringHelper.equals(syncAction.getGroupId(), _groupId)) {
                    // The sync result overwrites _hasData even if a list was already emitted,
                    // until the next emission sets it again.
                    _hasData = syncAction.hasData();
                    _isSyncing = false;
                    _switchStateView();
                }
            }
        };

        _headerView.setBackAction(new Action0() {
            @Override
            public void call() {
                finish();
            }
        });

        // Matches the initial flags, syncing with no data, which _switchStateView would also map
        // to the placeholder.
        _startPlaceHolderView();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Besides the list, subscribes to the notification store's network state so connectivity
        // changes re-run _switchStateView.
        return new SubscriptionInfo[] {_listDataView, new SubscriptionInfo<Boolean>() {
            @Override
            protected Observable<Boolean> createDataSource() {
                return StoreFactory.get(NotificationStore.class).networkState;
            }

            @Override
            protected void onDataChanging(Boolean isOnline) {
                // A null state counts as offline.
                _isOnline = isOnline != null && isOnline;
                _switchStateView();
            }
        }};
    }

    private void _switchStateView() {
        //Visibility
        if(!_isSyncing || _hasData) _finishPlaceHolderView();
        else _startPlaceHolderView();

        // Example states: syncing with no data shows only the placeholder (plus the no-internet
        // view when offline); finished with no data shows the empty view online or the no-internet
        // view offline; any data shows the list.
        _recyclerView.setVisibility(_hasData ? View.VISIBLE: View.GONE);

        _noInternetView.setVisibility(!_hasData && !_isOnline ? View.VISIBLE: View.GONE);
        // The empty view needs all three of sync finished, no data and online, so it never shows
        // together with the no-internet view.
        _emptyDataView.setVisibility(!_isSyncing && !_hasData && _isOnline ? View.VISIBLE: View.GONE);
    }

    /**
     * Runs on each state update while syncing with no data, calling startAnimation again on each
     * such update.
     */
    private void _startPlaceHolderView() {
        _placeHolderLayout.setVisibility(View.VISIBLE);
        _placeHolderView1.startAnimation();
        _placeHolderView2.startAnimation();
        _placeHolderView3.startAnimation();
    }

    /**
     * Runs on every state update once sync is done or data exists, so finishAnimation may be
     * called on layouts already stopped.
     */
    private void _finishPlaceHolderView() {
        _placeHolderView1.finishAnimation();
        _placeHolderView2.finishAnimation();
        _placeHolderView3.finishAnimation();
        _placeHolderLayout.setVisibility(View.GONE);
    }

    /**
     * Writes the two extras read back in onCreateContentView; the count only seeds the header
     * badge.
     */
    public static void startActivity(Context context, String groupId, int pendingCount) {
        Intent intent = new Intent(context, PendingPostActivity.class);
        intent.putExtra("$pendingCount", pendingCount);
        intent.putExtra("$groupId", groupId);
        context.startActivity(intent);
    }
}
