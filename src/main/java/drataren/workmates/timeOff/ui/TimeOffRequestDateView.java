/*
 * Shows one time-off request as a clickable card: a title with the time-off type, a status badge
 * whose text and background come from the approval status, a date range, and a day or hour count.
 * bindData fills the card and stores the model, so a tap can open the request detail screen for
 * that item; a tap before any bind does nothing. After binding, the card works out when the last
 * time-off entry ends, and if that moment has passed it switches its text to a secondary color.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.RequestDateEntry;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.TimeOffRequestItem;
import drataren.workmates.timeOff.model.TimeOffRequestUIModel;

public class TimeOffRequestDateView extends LinearLayout {
    private final TextView _txtTitle;
    private final TextView _txtStatus;
    private final TimeOffDateView _dateView;
    private final TimeOffDateRangeView _timeOffView;

    /**
     * Last model accepted by bindData; it stays null until then, which makes the click handler
     * return without doing anything.
     */
    private TimeOffRequestUIModel _model;

    public TimeOffRequestDateView(Context context) {
        this(context, null);
    }

    public TimeOffRequestDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffRequestDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        // Inflates into this view itself, so the lookups below find the children of the inflated
        // layout.
        LayoutInflater.from(context).inflate(R.layout.view_time_off_request_date, this);
        _dateView = (TimeOffDateView) findViewById(R.id.dateView);
        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _timeOffView = (TimeOffDateRangeView) findViewById(R.id.timeOffView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_model == null)
                    return;

                TaskRequestDetailActivity.startActivity(getContext(), null, _model.item.getId(), ApplicationType.TIME_OFF);
            }
        });
    }

    /**
     * Changes the left and right margins in place on the current layout params; nothing happens
     * when there are no params yet or the parent's params carry no margins.
     */
    public void setMarginLR(int sizeLR) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (layoutParams instanceof MarginLayoutParams) {
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams) layoutParams;
            marginLayoutParams.leftMargin = sizeLR;
            marginLayoutParams.rightMargin = sizeLR;
        }
    }

    /**
     * Colors the title, count and range views; the status badge keeps its own text color.
     */
    public void setTextColor(int color) {
        _txtTitle.setTextColor(color);
        _dateView.setTextColor(color);
        _timeOffView.setTextColor(color);
    }

    /**
     * Only switches the children into their loading placeholders; false returns at once and does
     * not undo an earlier loading state, since bindData is what replaces it.
     */
    public void showLoading(boolean isLoading) {
        if (!isLoading)
            return;

        _dateView.showLoading(true);
        _timeOffView.showLoading(true);
        UIHelper.setLoadingText(_txtTitle, 10);
        UIHelper.setLoadingText(_txtStatus, 10);
    }

    public void bindData(TimeOffRequestUIModel model) {
        // A null model, or a model without an item, leaves both the view and the stored model
        // unchanged.
        if (model == null || model.item == null)
            return;

        TimeOffRequestItem item = model.item;
        _model = model;

        // Clears the title background so that nothing set while loading stays behind the real
        // title.
        _txtTitle.setBackground(null);
        _txtTitle.setText(model.timeOffType);

        _txtStatus.setText(TimeOffHelper.getTimeOffStatus(item.approvalStatus));
        _timeOffView.bindData(DateTimeHelper.localToUtc(item.startDate), DateTimeHelper.localToUtc(item.endDate), true);
        _txtStatus.setBackgroundResource(TimeOffHelper.getTimeOffStatusResource(item.approvalStatus));
        _dateView.bindData(item.numberOfDays, item.numberOfHours, item.enableTimeFrameEdit, item.dateEntries);
        // Resets to the header color on each bind, so a reused card does not keep the dimmed color
        // of an earlier request.
        setTextColor(getResources().getColor(R.color.text_header_color));

        if (CollectionHelper.isEmpty(item.dateEntries))
            return;

        // The current moment; the loop below finds lastTimeOff, the end of the latest entry that
        // holds time off.
        Date previousDate = new Date();
        Date lastTimeOff = null;

        for (RequestDateEntry entry : item.dateEntries) {
            // An entry counts only when it has an end hour that differs from its start hour.
            boolean isHaveTimeOff = entry.endHour != null && !entry.endHour.equals(entry.startHour);
            if (!isHaveTimeOff)
                continue;

            // Skips entries that compareDate does not place after the latest end found so far.
            if (lastTimeOff != null && DateTimeHelper.compareDate(entry.date, lastTimeOff) <= 0)
                continue;

            Date entryDate = DateTimeHelper.getDateWithoutTime(entry.date);

            // Day-based requests end at midnight after the entry's day; for example, an entry on
            // the 5th ends at the start of the 6th.
            if (item.numberOfDays != null) {
                lastTimeOff = DateTimeHelper.addDateByDay(entryDate, 1);
                continue;
            }

            // Hour-based requests end at endHour on the entry's day, with the fraction turned into
            // minutes; for example, 13.75 gives 13 hours and 45 minutes.
            double time = entry.endHour == null ? 0 : entry.endHour;
            int hour = (int) time;
            time -= hour;
            int minute = (int) (time * 60);
            lastTimeOff = DateTimeHelper.addDateByTime(entryDate, hour, minute);
        }

        // When now is after the last end, the request lies in the past and its text is dimmed.
        if (DateTimeHelper.compareDate(previousDate, lastTimeOff) > 0)
            setTextColor(getResources().getColor(R.color.text_second_color));
    }
}
