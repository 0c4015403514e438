/*
 * Adapter for the mention suggestion list, built on a change-detecting base adapter that applies
 * onSort and isMatchedFilter. Each created holder forwards a row click to the Action1 given at
 * construction. The mention field uses that callback to insert the chosen person.
 */
package drataren.workmates.social.ui.widget.customEditText;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.workmates.R;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;

import rx.functions.Action1;

public class PeopleMentionListAdapter extends DetectChangesRecyclerAdapter<PeopleUIModel, PeopleMentionListViewHolder> {
    private Action1<People> _onMentionVHClick;
    private boolean _isDisplaySeparator;

    public PeopleMentionListAdapter(Action1<People> onMentionVHClick, boolean isDisplaySeparator) {
        _onMentionVHClick = onMentionVHClick;
        _isDisplaySeparator = isDisplaySeparator;
    }

    @Override
    public PeopleMentionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mention_list_item, parent, false);
        itemView.findViewById(R.id.itemRootView).setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.background_sub_color));

        PeopleMentionListViewHolder holder = new PeopleMentionListViewHolder(itemView, _isDisplaySeparator);
        holder.setOnMentionItemClick(new Delegate<People>() {
            @Override
            public void execute(Object caller, final People people) {
                // A null callback makes row clicks do nothing.
                if (_onMentionVHClick != null) _onMentionVHClick.call(people);
            }
        });
        return holder;
    }

    @Override
    protected int onSort(PeopleUIModel left, PeopleUIModel right) {
        // Rows are ordered by full name, ascending, through PeopleHelper.
        return PeopleHelper.sortByFullNameASC(left.people, right.people);
    }

    @Override
    protected boolean isMatchedFilter(PeopleUIModel model, String keyword) {
        // Only active users that PeopleHelper.filterPeople accepts for the keyword are listed. The
        // mention field's anonymous subclass adds its own check before calling this.
        return model.people.isActiveUser() && PeopleHelper.filterPeople(model, keyword);
    }
}
