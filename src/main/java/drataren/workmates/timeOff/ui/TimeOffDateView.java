/*
 * Compound view that shows a leave request's total duration through TaskTimeView, with a breakdown
 * link that opens TimeOffCustomizeActivity read-only for the per-date entries. bindData chooses
 * days or hours by whether numberDays is non-null and stores the entries. The click handler
 * converts each RequestDateEntry into a CreateEntryModel. showLoading only puts up placeholders,
 * which bindData replaces.
 */
package drataren.workmates.timeOff.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.task.taskDetail.ui.TaskTimeView;
import drataren.workmates.task.taskList.models.RequestDateEntry;
import drataren.workmates.timeOff.model.CreateEntryModel;
import drataren.workmates.timeOff.model.CreateLeaveModel;

public class TimeOffDateView extends LinearLayout {
    private final TaskTimeView _timeView;
    private final TextView _txtDuration;
    private final TextView _txtBreakdown;
    /**
     * Set by bindData; until then the breakdown link does nothing.
     */
    private List<RequestDateEntry> _dateEntries;
    private boolean _enableTimeFrame;
    private boolean _byDay;

    public TimeOffDateView(Context context) {
        this(context, null);
    }

    public TimeOffDateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimeOffDateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater.from(context).inflate(R.layout.view_time_off_date, this);

        this._timeView = findViewById(R.id.timeView);
        this._txtDuration = findViewById(R.id.txtDuration);
        _txtBreakdown = findViewById(R.id.txtBreakdown);

        _txtBreakdown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionHelper.isEmpty(_dateEntries)) {
                    return;
                }

                CreateLeaveModel leaveModel = new CreateLeaveModel();
                leaveModel.dateEntries = new ArrayList<>();
                for (RequestDateEntry requestDateEntry : _dateEntries) {
                    CreateEntryModel entryModel = new CreateEntryModel();
                    // Missing hours or days become 0 so the model's numeric fields are always
                    // filled.
                    entryModel.selectedEndHour = requestDateEntry.endHour == null ? 0 : requestDateEntry.endHour;
                    entryModel.date = DateTimeHelper.localToUtc(requestDateEntry.date);
                    entryModel.selectedStartHour = requestDateEntry.startHour == null ? 0 : requestDateEntry.startHour;
                    entryModel.selectedNumberOfDays = requestDateEntry.numberOfDays == null ? 0 : requestDateEntry.numberOfDays;
                    // A date counts as working only if it has a positive day or hour count: null
                    // days with 0 hours is non-working, so it gets the other background and is
                    // skipped in totals.
                    entryModel.isWorkingDay = (requestDateEntry.numberOfDays != null && requestDateEntry.numberOfDays > 0)
                            || (requestDateEntry.numberOfHours != null && requestDateEntry.numberOfHours > 0);
                    // The available window is set equal to the selected range, so the customize
                    // screen finds every working entry valid.
                    entryModel.localTmpStartHour = entryModel.selectedStartHour;
                    entryModel.localTmpEndHour = entryModel.selectedEndHour;
                    leaveModel.dateEntries.add(entryModel);
                }

                // allowEdit false opens a view-only screen, and no result is read back.
                TimeOffCustomizeActivity.startActivity(getContext(), leaveModel, _byDay, _enableTimeFrame, false);
            }
        });
    }

    public void setTextColor(int textColor) {
        _timeView.setTextColor(textColor);
        this._txtDuration.setTextColor(textColor);
    }

    public void showLoading(boolean isLoading) {
        // False does nothing; placeholders stay until bindData resets the texts and backgrounds.
        if (!isLoading) {
            return;
        }

        this._timeView.showLoading(true);
        UIHelper.setLoadingText(this._txtDuration, 8);
        UIHelper.setLoadingText(_txtBreakdown, 14);
    }

    public void bindData(Double numberDays, Double numberHours, boolean enableTimeFrame, List<RequestDateEntry> dateEntries) {
        // Days mode wins whenever numberDays is non-null, even if numberHours is also supplied.
        _byDay = numberDays != null;
        _dateEntries = dateEntries;
        _enableTimeFrame = enableTimeFrame;

        _txtDuration.setText(getResources().getString(R.string.duration));
        _txtBreakdown.setText(getResources().getString(R.string.show_breakdown));

        this._timeView.bindData(_byDay ? numberDays : numberHours, _byDay);
        _txtDuration.setBackground(null);
        _txtBreakdown.setBackground(null);
    }
}
