/*
 * Binds the notification RecyclerView to paged store data. Items come from
 * InAppNotificationUISource's observable, and the paging hooks return sync actions anchored on the
 * id of the adapter's last displayed item. The adapter passed in must be an
 * InAppNotificationAdapter, because the hooks cast to it. After a data change, a one-shot store
 * flag can scroll the list back to the top.
 */
package drataren.workmates.InAppNotification.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.InAppNotification.store.InAppNotificationStore;
import drataren.workmates.InAppNotification.store.InAppNotificationUISource;
import drataren.workmates.InAppNotification.store.actions.SyncNextAppNotificationListAction;
import drataren.workmates.InAppNotification.store.actions.SyncPreviousAppNotificationListAction;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.social.models.NotificationUIModel;

import rx.Observable;

public class InAppNotificationDataView extends PagingDataView<NotificationUIModel> {
    private InAppNotificationUISource _inAppNotificationUISource = new InAppNotificationUISource();

    public InAppNotificationDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<NotificationUIModel, ?> adapter) {
        super(recyclerView, adapter);
    }

    @Override
    protected Observable<Collection<NotificationUIModel>> createDataSource() {
        return _inAppNotificationUISource.dataSource();
    }

    @Override
    protected ActionBase onNextAction() {
        NotificationUIModel lastItem = ((InAppNotificationAdapter) adapter).getLastItem();
        // With an empty list there is no anchor, so null is returned and no next-page action is
        // built.
        return lastItem == null ? null : new SyncNextAppNotificationListAction(lastItem.notification.getId());
    }

    @Override
    protected ActionBase onPreviousAction() {
        NetworkMessageHelper.isShowOffline();

        // Uses the same last-item anchor as the next-page hook.
        NotificationUIModel lastItem = ((InAppNotificationAdapter) adapter).getLastItem();
        return lastItem == null ? null : new SyncPreviousAppNotificationListAction(lastItem.notification.getId());
    }

    @Override
    protected ActionBase onSyncData() {
        // Returns null, so this view provides no separate sync action.
        return null;
    }

    @Override
    protected void onDataChanged(Collection<NotificationUIModel> newData) {
        super.onDataChanged(newData);

        if (InAppNotificationStore.isPrepend) {
            // The static flag is reset before scrolling so the jump to the top happens once for
            // each prepend, not on every later data change.
            InAppNotificationStore.isPrepend = false;
            recyclerView.scrollToPosition(0);
        }
    }
}
