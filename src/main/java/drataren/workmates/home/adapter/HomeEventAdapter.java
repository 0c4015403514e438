/*
 * Extends PeopleListAdapter to show people rows grouped under sticky date headers. Rows are
 * inflated from group_recycler_item and headers from view_event_title_item, and a header id
 * derived from each item's eventDate decides which rows share a header.
 */
package drataren.workmates.home.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderAdapter;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class HomeEventAdapter extends PeopleListAdapter implements StickyHeaderAdapter<HomeEventHeaderViewHolder> {
    protected String loginUserId;

    public HomeEventAdapter(String userId) {
        this.loginUserId = userId;
    }

    @Override
    protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_recycler_item, viewGroup, false);
        // Each row holder receives the user id stored by the constructor.
        return new PeopleListViewHolder(view, loginUserId, false);
    }

    @Override
    protected int onSort(PeopleUIModel item1, PeopleUIModel item2) {
        // Every pair compares as equal, so this adapter adds no ordering of its own.
        return 0;
    }

    @Override
    public long getHeaderId(int position) {
        PeopleUIModel item = getItem(position);
        // Rows whose eventDate falls on the same day once the time is stripped share one header
        // id, for example 09:00 and 17:00 on one day. Rows without a date all share -1.
        return item.eventDate == null ? -1 : DateTimeHelper.getDateWithoutTime(item.eventDate).getTime();
    }

    @Override
    public HomeEventHeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_event_title_item, viewGroup, false);
        return new HomeEventHeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HomeEventHeaderViewHolder viewholder, int position) {
        // The header receives its position and the whole displayedData list.
        viewholder.bindData(position, displayedData);
    }
}
