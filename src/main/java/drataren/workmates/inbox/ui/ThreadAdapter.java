/*
 * Lists threads with the most recently messaged first and keeps at most one row in its swiped-open
 * state. Each holder it creates is remembered and given the swipe callback. When a holder reports
 * that it was swiped open to show delete, every other remembered holder is toggled closed.
 */
package drataren.workmates.inbox.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.inbox.model.MessageItem;
import drataren.workmates.inbox.model.ThreadUIModel;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.functions.Action2;

public class ThreadAdapter extends HeaderAndFooterRecyclerAdapter<ThreadUIModel, ThreadViewHolder> {

    @Override
    protected ThreadViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        ThreadViewHolder holder = new ThreadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.thread_item_view, parent, false), _onItemSwipeAction);
        holders.add(holder);
        return holder;
    }

    @Override
    protected void onBindDataViewHolder(ThreadViewHolder holder, int position) {
        // The holder gets its position together with the whole displayed list.
        holder.bindData(position, displayedData);
    }

    @Override
    protected int onSort(ThreadUIModel o1, ThreadUIModel o2) {
        MessageItem item1 = o1.item.lastMessage;
        MessageItem item2 = o2.item.lastMessage;
        // Threads without a last message sort after those with one, and two such threads compare
        // equal.
        if (item1 == null) {
            return item2 != null ? 1 : 0;
        }

        if (item2 == null) {
            return item1 == null ? 1 : -1;
        }
        // Arguments are reversed so that the later sentAt comes first.
        return DateTimeHelper.compareDate(item2.sentAt, item1.sentAt);
    }

    //swipe
    private List<ThreadViewHolder> holders = new ArrayList<>();

    private Action2<ThreadViewHolder, Boolean> _onItemSwipeAction = new Action2<ThreadViewHolder, Boolean>() {
        @Override
        public void call(ThreadViewHolder swipedHolder, Boolean showDeleted) {
            // Only a swipe that opens the delete state closes the other rows; closing a row leaves
            // the others as they are.
            if (!showDeleted) {
                return;
            }

            for (ThreadViewHolder holder : holders) {
                if (swipedHolder == holder) {
                    continue;
                }
                holder.toggle(false);
            }
        }
    };
}
