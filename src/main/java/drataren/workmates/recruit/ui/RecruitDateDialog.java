/*
 * Turns a choice from the generic date filter dialog into a date range on the model it is handed.
 * The dialog offers five choices. It names CUSTOM as its custom choice and NONE as its default.
 * onSelected turns each of the three presets into a start and an end, and clears both ends for any
 * other value.
 */
package drataren.workmates.recruit.ui;

import android.content.Context;

import java.util.Calendar;

import drataren.workmates.shared.ui.dialog.FilterDateDialog;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.SelectTimeOffModel;

/**
 * Date filter of the recruit lists: any time, the last 7, 30 or 90 days, or a custom range.
 */
public class RecruitDateDialog extends FilterDateDialog<RecruitDateDialog.DateType> {
    /**
     * NONE leaves the dates open, and the three LAST_ values become day counts in onSelected.
     */
    public enum DateType {
        NONE,
        LAST_7_DAYS,
        LAST_30_DAYS,
        LAST_90_DAYS,
        CUSTOM
    }

    public RecruitDateDialog(Context context) {
        super(context);
    }

    @Override
    protected void addHolders() {
        addHolder(DateType.NONE, "Any time");
        addHolder(DateType.LAST_7_DAYS, "Last 7 days");
        addHolder(DateType.LAST_30_DAYS, "Last 30 days");
        addHolder(DateType.LAST_90_DAYS, "Last 90 days");
        addHolder(DateType.CUSTOM, "Custom range");
    }

    @Override
    protected DateType getCustomType() {
        return DateType.CUSTOM;
    }

    @Override
    protected DateType getDefaultType() {
        return DateType.NONE;
    }

    /**
     * model.end arrives as today; the range runs from the first day to the end of today. Any time
     * clears both ends.
     */
    @Override
    protected void onSelected(DateType value, SelectTimeOffModel model) {
        int days;
        switch (value) {
            case LAST_7_DAYS:
                days = 7;
                break;
            case LAST_30_DAYS:
                days = 30;
                break;
            case LAST_90_DAYS:
                days = 90;
                break;
            // NONE takes this branch, and so does CUSTOM if it reaches this method.
            default:
                model.start = null;
                model.end = null;
                return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(model.end);
        // Moving back days minus one keeps today inside the count: for LAST_7_DAYS with end on the
        // 10th, start lands on the 4th, and the 4th to the 10th is seven days.
        calendar.add(Calendar.DATE, 1 - days);
        model.start = calendar.getTime();
        // end is replaced only after start has been computed from it, because start needs the
        // original day.
        model.end = DateTimeHelper.getEndDate(model.end);
    }
}
