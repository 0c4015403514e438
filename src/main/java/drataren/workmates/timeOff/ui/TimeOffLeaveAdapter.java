/*
 * Lists the date picker's rows and picks a title or a week layout for each item. Title rows are
 * inflated from a layout and, after the base bind, are given the adapter's year; week rows are
 * WeekTextViews built in code with the first weekday and the day-click action. Sorting and diffing
 * are both switched off, so rows stay in the order given.
 */
package drataren.workmates.timeOff.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.shared.ui.view.WeekTextView;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.functions.Action1;

/**
 * Calendar rows of the leave date picker: month titles and weeks. A tap on a day is passed to
 * onDayClick. Rows are redrawn on every change, since the same row objects carry the selection.
 */
public class TimeOffLeaveAdapter extends DetectChangesRecyclerAdapter<WeekUIModel, RecyclerViewHolder<WeekUIModel>> {
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_WEEK = 2;

    private final Action1<Date> _onDayClick;
    /**
     * _year goes to every title row on each bind; _firstDayOfWeek goes to each week view once,
     * when it is created.
     */
    private final int _year;
    private final int _firstDayOfWeek;

    public TimeOffLeaveAdapter(Action1<Date> onDayClick, int year, int firstDayOfWeek) {
        _onDayClick = onDayClick;
        _year = year;
        _firstDayOfWeek = firstDayOfWeek;
    }

    @Override
    protected int onSort(WeekUIModel lhs, WeekUIModel rhs) {
        return 0;
    }

    @Override
    protected boolean enableDiff() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        // isTitle alone picks the row kind; every other row is drawn as a week.
        return getItem(position).isTitle ? TYPE_TITLE : TYPE_WEEK;
    }

    @Override
    public RecyclerViewHolder<WeekUIModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new TimeOffLeaveHeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.time_off_leave_header_item, parent, false));
        }
        // Week views are built in code at full width, and the click action is set here once, so a
        // recycled view keeps it.
        WeekTextView weekView = new WeekTextView(parent.getContext());
        weekView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        weekView.setFirstDayOfWeek(_firstDayOfWeek);
        weekView.setDayClickAction(_onDayClick);
        return new WeekViewHolder(weekView);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder<WeekUIModel> holder, int position) {
        // Title holders get the year after the base class's bind; week holders need nothing more.
        super.onBindViewHolder(holder, position);
        if (holder instanceof TimeOffLeaveHeaderViewHolder) ((TimeOffLeaveHeaderViewHolder) holder).bindTitle(_year);
    }

    private static class WeekViewHolder extends RecyclerViewHolder<WeekUIModel> {
        WeekViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindData(WeekUIModel model) {
            ((WeekTextView) itemView).bindData(model);
        }
    }
}
