/*
 * Entry in the row of groups above the feed. onInitialize finds the title view, and onBindData
 * shows the group's name or a fixed company label. The click listener set in the constructor opens
 * the group bound at the moment of the tap.
 */
package drataren.workmates.social.timeline.ui.list.viewHolder;

import android.view.View;
import android.widget.TextView;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.GroupUIModel;
import drataren.workmates.group.ui.ChannelDetailActivity;

/**
 * A group in the row of groups above the feed; a tap opens the group.
 */
public class HeaderGroupViewHolder extends RecyclerViewHolder<GroupUIModel> {
    private TextView _txtTitle;

    public HeaderGroupViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // model is read at click time, so the most recently bound group opens. A model
                // without a group ignores the tap.
                if (model != null && model.group != null)
                    ChannelDetailActivity.startActivity(v.getContext(), model.group.getId());
            }
        });
    }

    @Override
    protected void onInitialize() {
        _txtTitle = findViewById(R.id.txtTitle);
    }

    @Override
    public void onBindData(GroupUIModel data) {
        // A company feed id shows the fixed "Company Feed" label instead of the group's name. With
        // no group, the title is blank.
        boolean isCompany = data.group != null && GroupHelper.isCompanyFeed(data.group.id);
        _txtTitle.setText(isCompany ? "Company Feed" : data.group != null ? data.group.name : "");
    }
}
