/*
 * Row that shows a group's name; tapping the row opens the people list with the group's member ids
 * and its name as the title.
 */
package drataren.workmates.social.ui;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.group.business.GroupHelper;
import drataren.workmates.group.model.Group;
import drataren.workmates.people.ui.peopleList.PeopleListActivity;

public class ChannelPostViewHolder extends RecyclerViewHolder<Group>
{
    private TextView _txtTitle;

    public ChannelPostViewHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    protected void onInitialize()
    {
        _txtTitle = (TextView) findViewById(R.id.txtTitle);

        itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Guards against a tap that arrives before data is bound or for a group without a
                // member list.
                if(view == null || model == null || model.memberList == null)
                {
                    return;
                }

                // Member ids are copied into an ArrayList because the people list launcher takes
                // that type.
                ArrayList<String> members = new ArrayList<>(GroupHelper.getMemberIds(model.memberList));
                PeopleListActivity.startActivity(view.getContext(), members, model.name);
            }
        });
    }

    @Override
    public void onBindData(Group data)
    {
        _txtTitle.setText(data.name);
    }
}
