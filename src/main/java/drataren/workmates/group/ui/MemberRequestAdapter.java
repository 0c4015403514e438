/*
 * Lists a group's join requests by creation time, newest first, and inflates each row from
 * member_request_item_view. Each row is given the group id.
 */
package drataren.workmates.group.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.MemberRequestUIModel;

/**
 * Join requests of one group, newest first.
 */
public class MemberRequestAdapter extends DetectChangesRecyclerAdapter<MemberRequestUIModel, MemberRequestViewHolder> {
    /**
     * Passed on to every row view holder.
     */
    private final String _groupId;

    public MemberRequestAdapter(String groupId) {
        _groupId = groupId;
    }

    @Override
    protected int onSort(MemberRequestUIModel lhs, MemberRequestUIModel rhs) {
        // A missing createdOn counts as 0, so requests without a date sort after all dated ones.
        long left = lhs.item.createdOn != null ? lhs.item.createdOn.getTime() : 0;
        long right = rhs.item.createdOn != null ? rhs.item.createdOn.getTime() : 0;
        // The arguments are swapped to get descending order. For lhs at 200 and rhs at 100,
        // Long.compare(100, 200) is negative, so the newer request comes first.
        return Long.compare(right, left);
    }

    @Override
    public MemberRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MemberRequestViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.member_request_item_view, parent, false), _groupId);
    }
}
