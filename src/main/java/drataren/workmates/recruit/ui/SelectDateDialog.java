/*
 * A dialog with start and end date fields, each opening the platform date picker. Picks are kept
 * in _start and _end, and _refresh redraws both labels and Apply's enabled state after every
 * change. Callers set the title, the range through setModel, and callbacks for Apply, Back and
 * Cancel. Back and Cancel dismiss before running their callbacks, and Apply does too once it
 * accepts. Picking a start after the end, or an end before the start, moves the other date onto
 * the picked day, so the range never runs backwards.
 */
package drataren.workmates.recruit.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Picks a date range. Apply hands on a copy of the range; with allowEmpty an empty range is
 * applied as null, otherwise Apply needs both dates.
 */
public class SelectDateDialog extends Dialog {
    private final boolean _allowEmpty;
    private final TextView _txtTitle;
    private final TextView _txtStart;
    private final TextView _txtEnd;
    private final TextView _txtBack;
    private final TextView _txtClear;
    private final TextView _txtApply;
    /**
     * Null means the date is unset; setModel, date picks and Clear change these.
     */
    private Date _start;
    private Date _end;
    private Action1<SelectTimeOffModel> _applyAction;
    private Action0 _backAction;
    private Action0 _cancelAction;

    public SelectDateDialog(Context context) {
        this(context, false);
    }

    public SelectDateDialog(Context context, boolean allowEmpty) {
        super(context);
        _allowEmpty = allowEmpty;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_date_dialog);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtStart = (TextView) findViewById(R.id.txtStartDate);
        _txtEnd = (TextView) findViewById(R.id.txtEndDate);
        _txtBack = (TextView) findViewById(R.id.txtBack);
        _txtClear = (TextView) findViewById(R.id.txtClear);
        _txtApply = (TextView) findViewById(R.id.txtApply);

        _txtStart.setOnClickListener(v -> _pickDate(true));
        _txtEnd.setOnClickListener(v -> _pickDate(false));
        _txtClear.setOnClickListener(v -> {
            _start = null;
            _end = null;
            _refresh();
        });
        _txtBack.setOnClickListener(v -> {
            dismiss();
            if (_backAction != null) _backAction.call();
        });
        findViewById(R.id.txtCancel).setOnClickListener(v -> {
            dismiss();
            if (_cancelAction != null) _cancelAction.call();
        });
        _txtApply.setOnClickListener(v -> {
            // A range with only one date also counts as empty, so with allowEmpty it is applied as
            // null.
            boolean hasRange = _start != null && _end != null;
            if (!hasRange && !_allowEmpty) return;
            dismiss();
            if (_applyAction != null) _applyAction.call(hasRange ? new SelectTimeOffModel(_start, _end) : null);
        });
        // Back and Clear start hidden until showBack, showClear or setBackAction reveals them.
        showBack(false);
        showClear(false);
        // Sets the placeholder labels and, without allowEmpty, disables Apply until both dates
        // exist.
        _refresh();
    }

    /**
     * A null model clears the range.
     */
    public void setModel(SelectTimeOffModel model) {
        _start = model != null ? model.start : null;
        _end = model != null ? model.end : null;
        _refresh();
    }

    public void setTitleText(String title) {
        _txtTitle.setText(title);
    }

    public void showBack(boolean isShow) {
        _txtBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showClear(boolean isShow) {
        _txtClear.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void setApplyAction(Action1<SelectTimeOffModel> action) {
        _applyAction = action;
    }

    /**
     * Setting a back action shows Back.
     */
    public void setBackAction(Action0 action) {
        _backAction = action;
        showBack(action != null);
    }

    public void setCancelAction(Action0 action) {
        _cancelAction = action;
    }

    private void _pickDate(final boolean isStart) {
        Calendar calendar = Calendar.getInstance();
        Date current = isStart ? _start : _end;
        // With no date chosen yet, the picker opens on today.
        if (current != null) calendar.setTime(current);
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops the current time that getInstance filled in, so a picked date carries
            // no time of day.
            picked.clear();
            picked.set(year, month, day);
            Date date = picked.getTime();
            if (isStart) {
                _start = date;
                // When compareDate puts the end before the new start, end is set to the start,
                // giving a one-day range.
                if (_end != null && DateTimeHelper.compareDate(_end, date) < 0) _end = date;
            } else {
                _end = date;
                if (_start != null && DateTimeHelper.compareDate(_start, date) > 0) _start = date;
            }
            _refresh();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void _refresh() {
        _txtStart.setText(_start == null ? "Start date" : DateTimeHelper.format(_start, "MMM dd, yyyy"));
        _txtEnd.setText(_end == null ? "End date" : DateTimeHelper.format(_end, "MMM dd, yyyy"));
        // With allowEmpty, Apply is always enabled; otherwise it is enabled only when both dates
        // are set.
        _txtApply.setEnabled(_allowEmpty || (_start != null && _end != null));
    }
}
