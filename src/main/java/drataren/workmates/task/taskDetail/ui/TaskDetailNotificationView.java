/*
 * Shows a task notification line such as "3 days " followed by the task type, with the unit part
 * in bold, plus a repeat label that appears only for repeating notifications. bindData builds the
 * unit text with _getUnitText and bolds exactly that prefix.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.task.taskList.models.TaskNotification;
import drataren.workmates.task.taskList.models.constants.NotificationType;

public class TaskDetailNotificationView extends LinearLayout
{
    private TextView _txtRepeat;
    private TextView _txtNotification;

    public TaskDetailNotificationView(Context context)
    {
        this(context, null);
    }

    public TaskDetailNotificationView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public TaskDetailNotificationView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        View rootView = LayoutInflater.from(context).inflate(R.layout.task_detail_notification_view, this);
        _txtRepeat = rootView.findViewById(R.id.txtRepeat);
        _txtNotification = rootView.findViewById(R.id.txtNotification);
    }

    public void bindData(TaskNotification taskNotification, String taskType)
    {
        String unitText = _getUnitText(taskNotification.numberOfUnits, taskNotification.unit);
        // Example: 3 and DAY give unitText "3 days"; the bold span covers characters 0 to 6, and
        // the space and task type after it stay normal.
        SpannableString spannableString = new SpannableString(String.format("%s %s", unitText, taskType));
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, unitText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        _txtNotification.setText(spannableString);
        // Visibility follows the repeat flag, while the text follows repetitionMode separately. A
        // null mode sets empty text.
        _txtRepeat.setVisibility(taskNotification.repeat ? View.VISIBLE : View.GONE);
        _txtRepeat.setText(taskNotification.repetitionMode == null ? "" : String.format(getResources().getString(R.string.task_repeat_every), taskNotification.repetitionMode.getDescription()));
    }

    /**
     * Only values above 1 get the plural "s": 2 gives "2 weeks", while 1 and 0 give "1 week" and
     * "0 week". A unit other than day, week or month leaves the word empty, so 3 gives "3 ".
     */
    private String _getUnitText(int dateTime, NotificationType unit)
    {
        String notification = "";

        if (unit == NotificationType.DAY)
            notification = "day";
        else if (unit == NotificationType.WEEK)
            notification = "week";
        else if (unit == NotificationType.MONTH)
            notification = "month";

        return String.format("%s %s", dateTime, dateTime > 1 ? notification + "s" : notification);
    }
}
