/*
 * Recycler adapter for notification rows that keeps them sorted newest first and lets only one row
 * stay swiped open at a time. Each view holder it creates is remembered, and the swipe callback
 * given to every holder closes all the others when one opens. It also exposes the last displayed
 * item so paging code can anchor its requests.
 */
package drataren.workmates.InAppNotification.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.social.models.Notification;
import drataren.workmates.social.models.NotificationUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class InAppNotificationAdapter extends HeaderAndFooterRecyclerAdapter<NotificationUIModel, InAppNotificationViewHolder> {
    private final Action1<Notification> _onItemClick;
    /**
     * Gets every view holder this adapter creates, so a swipe on one row can reach all the others.
     */
    private final List<InAppNotificationViewHolder> holders = new ArrayList<>();
    private Action2<InAppNotificationViewHolder, Boolean> _onSwipeAction = new Action2<InAppNotificationViewHolder, Boolean>() {
        @Override
        public void call(InAppNotificationViewHolder holder, Boolean isOpen) {
            // Closing a row needs no action; only an opening swipe closes the rest.
            if (!isOpen)
                return;

            for (InAppNotificationViewHolder i : holders) {
                if (holder == i) {
                    continue;
                }

                // Each other holder is closed. The holder that was swiped is skipped by identity,
                // so it stays open.
                i.toggle(false);
            }
        }
    };

    public InAppNotificationAdapter(Action1<Notification> onItemClick) {
        _onItemClick = onItemClick;
    }

    //Data View
    @Override
    protected InAppNotificationViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        InAppNotificationViewHolder holder = new InAppNotificationViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_view, parent, false),
                _onItemClick, _onSwipeAction);
        // The holder is recorded so the swipe callback can later toggle it.
        holders.add(holder);
        return holder;
    }

    @Override
    protected void onBindDataViewHolder(InAppNotificationViewHolder holder, int position) {
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(NotificationUIModel o1, NotificationUIModel o2) {
        // Compares in reverse, giving newest first. If o1 was created after o2, o2.compareTo(o1)
        // is negative, so o1 comes first.
        return o2.notification.createdOn.compareTo(o1.notification.createdOn);
    }

    public NotificationUIModel getLastItem() {
        // Returns null when nothing is displayed; callers treat null as nothing to page from.
        return displayedData.isEmpty() ? null : displayedData.get(displayedData.size() - 1);
    }
}
