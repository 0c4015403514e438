/*
 * Makes the inner text unfocusable and opens a DatePickerDialog on a tap, starting from the held
 * date or today. A picked date goes through setDateValue, which keeps the Date and writes it as
 * text in the MMM dd, yyyy pattern.
 */
package drataren.workmates.shared.ui.form;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import drataren.workmates.shared.utilities.DateTimeHelper;

/**
 * A text field holding a date, picked with a date picker rather than typed.
 */
public class DateField extends TextField {
    private static final String FORMAT = "MMM dd, yyyy";

    private Date _date;
    private Long _maxDate;

    public DateField(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not focusable, so the field takes no typed input and taps reach the click listener.
        text.setFocusable(false);
        text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                _showPicker();
            }
        });
    }

    public Date getDateValue() {
        return _date;
    }

    /**
     * Shows the date; the text changes, so the changed listener hears of it.
     */
    public DateField setDateValue(Date date) {
        _date = date;
        value(DateTimeHelper.format(date, FORMAT));
        return this;
    }

    /**
     * The latest date the picker offers, in epoch milliseconds.
     */
    public DateField setMaxDate(long maxDate) {
        _maxDate = maxDate;
        return this;
    }

    private void _showPicker() {
        // A disabled text view opens no picker.
        if (!text.isEnabled()) return;
        Calendar calendar = Calendar.getInstance();
        if (_date != null) calendar.setTime(_date);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // clear() zeroes the time fields, so the picked date is midnight local time;
                // DatePicker months are zero-based like Calendar's, so they pass straight through.
                picked.clear();
                picked.set(year, month, dayOfMonth);
                setDateValue(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Without setMaxDate the picker has no upper limit.
        if (_maxDate != null) dialog.getDatePicker().setMaxDate(_maxDate);
        dialog.show();
    }
}
