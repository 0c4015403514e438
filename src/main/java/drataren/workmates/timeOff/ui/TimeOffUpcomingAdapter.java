/*
 * Lists people with upcoming time off, reusing the people list adapter and row holder, and groups
 * rows under sticky headers by date. A row's header id is its timeOffDate converted to UTC
 * milliseconds, so rows with the same date share an id and one header; rows without a date all
 * share -1. Header holders get the position and the whole displayed list to draw themselves.
 * Diffing is switched off and the comparator treats all rows as equal.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import drataren.workmates.R;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.ui.peopleList.PeopleListAdapter;
import drataren.workmates.people.ui.peopleList.PeopleListViewHolder;
import drataren.workmates.shared.ui.recyclerView.StickyHeaderAdapter;
import drataren.workmates.shared.utilities.DateTimeHelper;

public class TimeOffUpcomingAdapter extends PeopleListAdapter implements StickyHeaderAdapter<TimeOffUpcomingHeaderViewHolder> {

    public TimeOffUpcomingAdapter(String loginUserId) {
        super(null, false);
        // Set after the base constructor runs; row holders created later read it.
        this.loginUserId = loginUserId;
    }

    @Override
    protected PeopleListViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new PeopleListViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_recycler_item, parent, false),
                loginUserId, false);
    }

    @Override
    public void onBindDataViewHolder(PeopleListViewHolder holder, int position) {
        super.onBindDataViewHolder(holder, position);
        // Run after the base bind so these settings override it: the status image is hidden and
        // the time-off type is shown.
        holder.showImageStatusType(false);
        holder.showTimeOffType();
    }

    @Override
    public long getHeaderId(int position) {
        PeopleUIModel model = getItem(position);
        // Example: two rows with equal timeOffDate values give the same UTC millisecond value and
        // so one header; a missing date gives -1.
        return model.timeOffDate == null ? -1 : DateTimeHelper.localToUtc(model.timeOffDate).getTime();
    }

    @Override
    public TimeOffUpcomingHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new TimeOffUpcomingHeaderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.upcoming_tilte_view, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(TimeOffUpcomingHeaderViewHolder viewholder, int position) {
        // The holder receives the full displayed list along with the position.
        viewholder.bindData(position, displayedData);
    }

    @Override
    protected boolean enableDiff() {
        return false;
    }

    @Override
    protected int onSort(PeopleUIModel leftSearchPeopleItem, PeopleUIModel rightSearchPeopleItem) {
        return 0;
    }

    protected String loginUserId;
}
