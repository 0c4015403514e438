/*
 * Shows a leave's dates in one row of three text views built in code: start, arrow and end.
 * bindData sets the text and hides the arrow and the end for a single-day leave, and showLoading
 * fills the start and end with placeholder text until the next bindData. setTextColor gives all
 * three parts the same colour.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;

/**
 * The first and last day of a leave, "start → end", or one date for a one-day leave. Short
 * dates leave out the weekday.
 */
public class TimeOffDateRangeView extends LinearLayout {
    private final TextView _txtStart;
    private final TextView _txtArrow;
    private final TextView _txtEnd;

    public TimeOffDateRangeView(Context context) {
        this(context, null);
    }

    public TimeOffDateRangeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffDateRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        _txtStart = new TextView(context);
        _txtArrow = new TextView(context);
        _txtEnd = new TextView(context);
        // The arrow has two spaces on each side so it stands apart from both dates.
        _txtArrow.setText("  \u2192  ");
        addView(_txtStart);
        addView(_txtArrow);
        addView(_txtEnd);
    }

    public void bindData(Date start, Date end, boolean isShort) {
        String format = isShort ? "MMM dd, yyyy" : "EEE, MMM dd, yyyy";
        // A null start, a null end, or a start and end that compareDate finds equal is shown as
        // one date, with no arrow or end.
        boolean oneDay = start == null || end == null || DateTimeHelper.compareDate(start, end) == 0;
        // Backgrounds are cleared on every bind, so none set earlier stays behind the new dates.
        _txtStart.setBackground(null);
        _txtEnd.setBackground(null);
        // With no start, the end date fills the first slot.
        _txtStart.setText(DateTimeHelper.format(start != null ? start : end, format));
        _txtEnd.setText(oneDay ? "" : DateTimeHelper.format(end, format));
        _txtArrow.setVisibility(oneDay ? GONE : VISIBLE);
        _txtEnd.setVisibility(oneDay ? GONE : VISIBLE);
    }

    public void setTextColor(int color) {
        _txtStart.setTextColor(color);
        _txtArrow.setTextColor(color);
        _txtEnd.setTextColor(color);
    }

    /**
     * Only true does something; bindData replaces the loading look.
     */
    public void showLoading(boolean isLoading) {
        if (!isLoading) return;
        UIHelper.setLoadingText(_txtStart, 12);
        UIHelper.setLoadingText(_txtEnd, 12);
    }
}
