/*
 * Recycler adapter that shows groups as see_item_view rows, ordered by name.
 */
package drataren.workmates.social.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.group.model.Group;
import drataren.workmates.shared.localize.LocalizeUtil;

public class ChannelPostAdapter extends DetectChangesRecyclerAdapter<Group, ChannelPostViewHolder>
{
    @Override
    public ChannelPostViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ChannelPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.see_item_view, parent, false));
    }

    @Override
    protected int onSort(Group group1, Group group2)
    {
        // Locale-aware name comparison, so row order follows the user's language rules and not raw
        // character codes.
        return LocalizeUtil.localeCompare(group1.name, group2.name);
    }
}
