/*
 * Compound view showing four time figures of a request: used, pending, available and approved for
 * future use, each in its own TaskTimeView. init inflates the layout into this view and caches the
 * four children. bindData then picks either the day fields or the hour fields for all four
 * together.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import drataren.workmates.R;
import drataren.workmates.task.taskList.models.RequestDetail;

public class TaskBalanceView extends LinearLayout
{
    private TaskTimeView _useView;
    private TaskTimeView _pendingView;
    private TaskTimeView _availableView;
    private TaskTimeView _approveView;

    public TaskBalanceView(Context context)
    {
        this(context, null);
    }

    public TaskBalanceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskBalanceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        // Inflated with this view as root, so the layout's children become children of this
        // LinearLayout and the lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.task_balance_view, this);
        _useView = (TaskTimeView) findViewById(R.id.useView);
        _pendingView = (TaskTimeView) findViewById(R.id.pendingView);
        _approveView = (TaskTimeView) findViewById(R.id.approveView);
        _availableView = (TaskTimeView) findViewById(R.id.availableView);
    }

    public void bindData(RequestDetail requestDetail)
    {
        // The unit is decided only by whether usedDays is non-null. If usedDays is 2, all four
        // views get the day fields and isDays true, even when another day field is null; otherwise
        // all four get hours.
        boolean isDays = requestDetail.usedDays != null;

        _useView.bindData(isDays ? requestDetail.usedDays : requestDetail.usedHours, isDays);
        _pendingView.bindData(isDays ? requestDetail.pendingDays : requestDetail.pendingHours, isDays);
        _availableView.bindData(isDays ? requestDetail.availableDays : requestDetail.availableHours, isDays);
        _approveView.bindData(isDays ? requestDetail.approvedForFutureUseDays : requestDetail.approvedForFutureUseHours, isDays);
    }

}
