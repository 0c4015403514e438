/*
 * Displays a decimal time amount, either as hours and minutes or as a day count, across four text
 * views whose sizes can be set from XML attributes. The constructor inflates the layout and
 * applies the optional main and sub text sizes. bindData splits the value and fills the views,
 * showLoading replaces their text with loading placeholders, and setTextColor colours all four the
 * same way.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.business.TimeOffHelper;

public class TaskTimeView extends LinearLayout {
    private final TextView _txtMinute;
    private final TextView _txtSubTime;
    private final TextView _txtMainTime;
    private final TextView _txtSubMinute;

    public TaskTimeView(Context context) {
        this(context, null);
    }

    public TaskTimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskTimeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.task_time_view, this);
        _txtMinute = (TextView) findViewById(R.id.txtMinute);
        _txtSubTime = (TextView) findViewById(R.id.txtSubTime);
        _txtMainTime = (TextView) findViewById(R.id.txtMainTime);
        _txtSubMinute = (TextView) findViewById(R.id.txtSubMinute);
        int mainTextSize = 0;
        int subTextSize = 0;
        // Sizes are read by styleable index. Index 0 is the main size, applied to the minute and
        // main time views; index 1 is the sub size, applied to the two unit labels. A missing or
        // zero value keeps the size from the layout.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TaskTimeView);
            mainTextSize = typedArray.getInteger(0, 0);
            subTextSize = typedArray.getInteger(1, 0);
            typedArray.recycle();
        }

        if (mainTextSize > 0) {
            _txtMinute.setTextSize(mainTextSize);
            _txtMainTime.setTextSize(mainTextSize);
        }
        if (subTextSize > 0) {
            _txtSubTime.setTextSize(subTextSize);
            _txtSubMinute.setTextSize(subTextSize);
        }
    }

    public void setTextColor(int colorCode) {
        _txtMinute.setTextColor(colorCode);
        _txtSubTime.setTextColor(colorCode);
        _txtMainTime.setTextColor(colorCode);
        _txtSubMinute.setTextColor(colorCode);
    }

    public void showLoading(boolean isShowLoading) {
        // Passing false does not restore content; only bindData refills the views, and it also
        // clears the backgrounds of all four.
        if (!isShowLoading) return;
        int numberChar = 1;
        UIHelper.setLoadingText(_txtMinute, numberChar);
        UIHelper.setLoadingText(_txtSubTime, numberChar);
        UIHelper.setLoadingText(_txtMainTime, numberChar);
        UIHelper.setLoadingText(_txtSubMinute, numberChar);
    }

    public void bindData(Double timeValue, boolean isDayUnit) {
        boolean hasTime = timeValue != null;
        // A null value is displayed as zero.
        double timeDecimal = hasTime ? timeValue : 0;

        // In day mode the minute value and its unit label are hidden, although they are still
        // filled in below.
        UIHelper.setVisibility(_txtMinute, !isDayUnit);
        UIHelper.setVisibility(_txtSubMinute, !isDayUnit);

        // The int cast truncates toward zero, so the fraction keeps the value's sign. Example:
        // 2.75 gives hour 2 and minute 45.0; -0.5 gives hour 0 and minute -30.0.
        int hour = (int) timeDecimal;
        double minute = (timeDecimal - hour) * 60;

        // The minutes are formatted without a sign; any sign is carried by the main time text.
        String valueMinText = TimeOffHelper.getMinuteText(Math.abs(minute));

        // In hour mode _txtSubTime shows "h" after the hours and _txtSubMinute shows "m" after the
        // minutes.
        String subText = "m";
        String subMinuteText = "h";

        _txtMinute.setText(valueMinText);
        _txtSubTime.setText(isDayUnit ? StringHelper.getPluralText(timeDecimal, " day", " days") : subMinuteText);
        // Day mode shows the whole decimal with a singular or plural day label. Hour mode adds "-"
        // only when hour is 0 and minute is negative, because a negative hour already prints its
        // own sign. Example: -0.5 shows "-0" h "30" m, and -1.5 shows "-1" h "30" m.
        _txtMainTime.setText(isDayUnit ? StringHelper.getDecimalString(Double.valueOf(timeDecimal)) : hour == 0 && minute < 0 ? "-" + hour : String.valueOf(hour));
        _txtSubMinute.setText(subText);

        _txtMinute.setBackground(null);
        _txtSubTime.setBackground(null);
        _txtMainTime.setBackground(null);
        _txtSubMinute.setBackground(null);
    }
}
