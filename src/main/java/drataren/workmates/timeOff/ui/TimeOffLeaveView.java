/*
 * Shows one upcoming time-off request as a row with its date range, type, day or hour amount and
 * an approval status badge. bindFutureLeave fills the text views from a FutureLeaveItem and keeps
 * the item for the click handler, which opens the request detail screen for that item's id.
 * finishLoading and the separator and padding setters only adjust how the row looks.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.task.taskList.models.constants.ApplicationType;
import drataren.workmates.timeOff.business.TimeOffHelper;
import drataren.workmates.timeOff.model.FutureLeaveItem;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.Subscription;

public class TimeOffLeaveView extends LinearLayout
{
    private TextView _txtName, _txtHour, _txtType, _txtStatus;
    private View _separateLine;
    private ViewGroup _contentGroupView;
    private FutureLeaveItem _item;

    private Subscription _subTimeOffLeave;

    public TimeOffLeaveView(Context context)
    {
        this(context, null);
    }

    public TimeOffLeaveView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TimeOffLeaveView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every shorter constructor chains here; this four-argument LinearLayout constructor needs API
     * level 21 or later. Inflating into this in _initialize makes the layout's views children of
     * this view.
     */
    public TimeOffLeaveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        _initialize(context);
    }

    private void _initialize(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.time_off_leave_view, this);
        _contentGroupView = (ViewGroup) findViewById(R.id.contentGroupView);
        _txtName = (TextView) findViewById(R.id.txtName);
        _txtHour = (TextView) findViewById(R.id.txtHour);
        _txtType = (TextView) findViewById(R.id.txtType);
        _txtStatus = (TextView) findViewById(R.id.txtStatus);
        _separateLine = findViewById(R.id.separateLine);

        // Registered once at construction; the handler reads _item at click time, so clicks before
        // the first bind do nothing.
        setOnClickListener(_onClickListener);
    }

    protected OnClickListener _onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (_item == null)
                return;

            TaskRequestDetailActivity.startActivity(getContext(), null, _item.id, ApplicationType.TIME_OFF);
        }
    };

    /**
     * Clears the background of all four texts, the status badge included, so calling it after
     * bindFutureLeave removes the badge drawable set there.
     */
    public void finishLoading()
    {
        _txtName.setBackground(null);
        _txtType.setBackground(null);
        _txtHour.setBackground(null);
        _txtStatus.setBackground(null);
    }

    public void showSeparateLine(boolean isShow)
    {
        _separateLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void bindFutureLeave(FutureLeaveItem item)
    {
        // item must not be null, since its fields are read straight away. Any status other than
        // Approved gets the pending badge.
        _item = item;
        _txtType.setText(item.type);
        _txtHour.setText(TimeOffHelper.getTimeString(item.numberOfDays, item.numberOfHours));
        _txtName.setText(DateTimeHelper.getRangeDateString(item.startDate, item.endDate));
        _txtStatus.setText(TimeOffHelper.getTimeOffStatus(item.approvalStatus));
        _txtStatus.setBackgroundResource(item.approvalStatus == TimeOffStatusType.Approved ? R.drawable.approve_status_round_bg : R.drawable.pending_status_round_bg);
    }

    public void setContentPaddingRight(int paddingRight)
    {
        // Left, top and bottom padding are reset to zero rather than kept.
        _contentGroupView.setPadding(0, 0, paddingRight, 0);
    }
}
