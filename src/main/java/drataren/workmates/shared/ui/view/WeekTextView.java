/*
 * Shows a one-week row of seven day cells, with their dates and with coloured bars for a selected
 * range and for earlier ranges. bindData fills the cells in order with the model's days, starting
 * from _firstDayOfWeek and wrapping past 7, and marks today and weekend colours. _bindDayInWeek
 * then styles each cell: _bindDay compares the date with the selected range and with the first
 * earlier range that contains it. It hands off to _bindSelect or _bindOverlay, which set the text
 * background and the left and right connector colours so that consecutive days form one bar broken
 * at week and month edges. A tap on a day's text passes that cell's date to the action set by
 * setDayClickAction.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.timeOff.model.WeekUIModel;

import rx.functions.Action1;
import rx.functions.Action2;

public class WeekTextView extends LinearLayout {

    private final DayViewHolder _monHolder;
    private final DayViewHolder _tueHolder;
    private final DayViewHolder _wedHolder;
    private final DayViewHolder _thuHolder;
    private final DayViewHolder _friHolder;
    private final DayViewHolder _satHolder;
    private final DayViewHolder _sunHolder;

    private final int _textColor;
    private final int _currentColor;
    private final int _grayColor;
    private final int _darkGrayColor;
    private final int _mSelectColor;
    private final int _mPreviousColor;
    private final int _mOverColor;
    /**
     * Uses Calendar numbering, where 1 is Sunday and 7 is Saturday, as _getDate and setDate show;
     * the default puts Sunday in the first cell.
     */
    private int _firstDayOfWeek = 1;
    private Action1<Date> _clickAction;

    /**
     * Taps on a cell without a date, or with no action set, are ignored.
     */
    private final Action2<View, Date> _onTextClick = new Action2<View, Date>() {

        @Override
        public void call(View view, Date date) {
            if(date == null || _clickAction == null)
                return;

            _clickAction.call(date);
        }
    };

    private WeekUIModel _model;

    public WeekTextView(Context context) {
        this(context, null);
    }

    public WeekTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeekTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.week_text_view, this);

        _monHolder = new DayViewHolder(findViewById(R.id.monView), _onTextClick);
        _tueHolder = new DayViewHolder(findViewById(R.id.tueView), _onTextClick);
        _wedHolder = new DayViewHolder(findViewById(R.id.wedView), _onTextClick);
        _thuHolder = new DayViewHolder(findViewById(R.id.thuView), _onTextClick);
        _friHolder = new DayViewHolder(findViewById(R.id.friView), _onTextClick);
        _satHolder = new DayViewHolder(findViewById(R.id.satView), _onTextClick);
        _sunHolder = new DayViewHolder(findViewById(R.id.sunView), _onTextClick);

        _textColor = getResources().getColor(R.color.white);
        _currentColor = getResources().getColor(R.color.warning_color);
        _grayColor = getResources().getColor(R.color.text_second_color);
        _darkGrayColor = getResources().getColor(R.color.text_primary_color);

        _mSelectColor = getResources().getColor(R.color.bg_time_off_in_color);
        _mPreviousColor = getResources().getColor(R.color.line_separate_color);
        _mOverColor = getResources().getColor(R.color.bg_time_off_over_in_color);
    }

    /**
     * Cells are filled by position: _monHolder always gets the day numbered _firstDayOfWeek. With
     * 2 the cells get mon through sat, and 8 wraps to 1, so sun goes in the last cell.
     */
    private void _bindDayInWeek(WeekUIModel model) {
        int startWeek = _firstDayOfWeek;

        //startWeek is sun
        Date sun = _getDate(model, startWeek);
        // Only the first cell is START and only the last is END, so bars never reach past the
        // week's edges.
        _bindDay(_monHolder, sun, model, DayType.START);

        //next day
        Date mon = _getDate(model, ++startWeek);
        _bindDay(_tueHolder, mon, model, DayType.NONE);

        //next day
        Date tue = _getDate(model, ++startWeek);
        _bindDay(_wedHolder, tue, model, DayType.NONE);

        //next day
        Date wed = _getDate(model, ++startWeek);
        _bindDay(_thuHolder, wed, model, DayType.NONE);

        //next day
        Date thu = _getDate(model, ++startWeek);
        _bindDay(_friHolder, thu, model, DayType.NONE);

        //next day
        Date fri = _getDate(model, ++startWeek);
        _bindDay(_satHolder, fri, model, DayType.NONE);

        //end week is sat
        Date sat = _getDate(model, ++startWeek);
        _bindDay(_sunHolder, sat, model, DayType.END);
    }

    private void _bindDay(DayViewHolder holder, Date date, WeekUIModel model, DayType type) {
        // The -1 defaults make both containment tests below false when there is no selection or no
        // earlier range.
        int compareStartDate = -1;
        int compareEndDate = -1;
        int compareCurrentStart = -1;
        int compareCurrentEnd = -1;

        // sEnd is compared whenever sStart is set, so the two are expected to be set together.
        if(model.sStart != null) {
            // The code reads a result of at least 0 against the start and at most 0 against the
            // end as the date lying inside the range, ends included.
            compareEndDate = DateTimeHelper.compareDate(date, model.sEnd);
            compareStartDate = DateTimeHelper.compareDate(date, model.sStart);
        }

        // The earlier ranges are used only when both lists exist and have equal lengths; otherwise
        // they are skipped.
        if(model.pStarts != null && model.pEnds != null && model.pStarts.size() == model.pEnds.size()) {
            for (int i = 0; i < model.pStarts.size(); i++) {
                final Date ende = model.pEnds.get(i);
                final Date starte = model.pStarts.get(i);

                compareCurrentEnd = DateTimeHelper.compareDate(date, ende);
                compareCurrentStart = DateTimeHelper.compareDate(date, starte);
                // Stops at the first range that contains the date. If none does, the last pair's
                // results are left over, and they fail the containment test below.
                if (compareCurrentStart >= 0 && compareCurrentEnd <= 0) {
                    break;
                }
            }
        }

        final boolean hasStartAndEndDate = compareStartDate >= 0 && compareEndDate <= 0;
        final boolean hasCurrentIntoPrevious = compareCurrentStart >= 0 && compareCurrentEnd <= 0;

        // A day covered by both kinds of range gets the overlay style. A day only in an earlier
        // range keeps its current text colour with the previous-range drawables. A day only in the
        // selection gets white text on the select drawables.
        if(hasCurrentIntoPrevious) {
            if(hasStartAndEndDate) {
                _bindOverlay(holder, date, compareStartDate, compareEndDate, compareCurrentStart, compareCurrentEnd, type);
            } else {
                _bindSelect(holder, date, compareCurrentStart, compareCurrentEnd, type,
                        _mPreviousColor, holder.getTextColor(),
                        R.drawable.bg_time_off_leave_prev_round, R.drawable.bg_time_off_leave_prev_round,
                        R.drawable.bg_time_off_leave_prev_left_round, R.drawable.bg_time_off_leave_prev_right_round);
            }
        } else if(hasStartAndEndDate) {
            _bindSelect(holder, date, compareStartDate, compareEndDate, type,
                    _mSelectColor, _textColor,
                    R.drawable.bg_time_off_leave_round, R.drawable.bg_time_off_leave_in_round,
                    R.drawable.bg_time_off_leave_left_round, R.drawable.bg_time_off_leave_right_round);
        }
    }

    /**
     * Styles a day covered by both the selection and an earlier range. Three cases are handled:
     * the earlier range starts on this day, the selection starts on it, or it lies inside both.
     * Left connectors are drawn only when the day is not the first of the month, and right ones
     * only when it is not the last, so the bar breaks at month edges.
     */
    private void _bindOverlay(DayViewHolder holder, Date date,
                             int compareStartDate, int compareEndDate, int compareCurrentStart, int compareCurrentEnd,
                             DayType type) {
        // Day of the month, together with the first and last day numbers of that month, as given
        // by DateTimeHelper.
        final int currentDay = DateTimeHelper.getNumberDay(date);
        final int minDay = DateTimeHelper.getMinDayOfMonth(date);
        final int maxDay = DateTimeHelper.getMaxDayOfMonth(date);

        if(compareCurrentStart == 0) {
            holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

            if(type != DayType.END && currentDay < maxDay) {
                if(compareEndDate != 0) {
                    // If the earlier range also ends today, the bar to the right belongs to the
                    // selection alone, so it uses the select colour; otherwise both ranges
                    // continue and it uses the overlap colour.
                    final int color = (compareCurrentEnd == 0 ? _mSelectColor : _mOverColor);
                    holder.setRightColor(color);
                } else {
                    if(compareCurrentEnd < 0)
                        holder.setRightColor(_mPreviousColor);
                }
            }

            // The left connector shows only when the selection began on an earlier day.
            if(type != DayType.START && compareStartDate > 0) { //from start here
                if(currentDay > minDay)
                    holder.setLeftColor(_mSelectColor);
            }
        } else if (compareStartDate == 0) {
            holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

            //not from start to left
            if(type != DayType.START && currentDay > minDay) {
                holder.setLeftColor(_mPreviousColor);
            }

            if(type != DayType.END && currentDay < maxDay) {
                if(compareCurrentEnd < 0) {
                    // The earlier range continues to the right; the colour is overlap if the
                    // selection continues too, else previous.
                    final int color = compareEndDate < 0 ? _mOverColor : _mPreviousColor;
                    holder.setRightColor(color);
                } else if(compareEndDate < 0) {
                    holder.setRightColor(_mSelectColor);
                }
            }
        } else { //from middle day
            // The earlier range goes on past this day, so the bar continues on the right unless
            // the selection ends here.
            if(compareCurrentEnd < 0) {
                if(type == DayType.NONE) {
                    _selectMinLeft(currentDay, minDay, holder, R.drawable.bg_time_off_leave_over_left_round, _mOverColor);

                    if(compareEndDate == 0) {
                        holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

                        if(currentDay < maxDay)
                            holder.setRightColor(_mPreviousColor);
                    } else {
                        _selectMaxRight(currentDay, maxDay, holder, R.drawable.bg_time_off_leave_over_right_round, _mOverColor);
                    }

                } else if(type == DayType.START) { //startDay from start to right
                    if(compareEndDate == 0) {
                        holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

                        if(currentDay < maxDay)
                            holder.setRightColor(_mPreviousColor);
                    } else {
                        if(currentDay == maxDay) {
                            holder.selectDate(R.drawable.bg_time_off_leave_over_in_round);
                        } else {
                            holder.setRightColor(_mOverColor);
                            holder.selectDate(R.drawable.bg_time_off_leave_over_left_round);
                        }
                    }

                } else if(type == DayType.END) { //endDay from left to end
                    if(compareEndDate == 0) {
                        holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

                        if(currentDay > minDay)
                            holder.setLeftColor(_mOverColor);
                    } else {
                        if(currentDay == minDay) {
                            holder.selectDate(R.drawable.bg_time_off_leave_over_in_round);
                        } else {
                            holder.setLeftColor(_mOverColor);
                            holder.selectDate(R.drawable.bg_time_off_leave_over_right_round);
                        }
                    }
                }
            } else {  //end of the previous range
                // In this branch containment makes compareCurrentEnd at least 0 and at most 0, so
                // this is the last day of the earlier range.
                if (compareCurrentEnd == 0) {
                    holder.selectDate(R.drawable.bg_time_off_leave_over_round, _textColor);

                    //not from start to left
                    if (type != DayType.START && currentDay > minDay) {
                        holder.setLeftColor(_mOverColor);
                    }

                    if(compareEndDate < 0) {
                        if(type != DayType.END && currentDay < maxDay) {
                            holder.setRightColor(_mSelectColor);
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints one range's bar on a day. bgId is for the range's first and last days. bgInId is for
     * a week-edge day that is also a month edge. bgLeftId and bgRightId round the bar's left and
     * right ends. Days before the range (compareStartDate below 0) are left unstyled, and only the
     * first and last days get textColor.
     */
    private void _bindSelect(DayViewHolder holder, Date date, int compareStartDate, int compareEndDate, DayType type,
                             int bgColor, int textColor, int bgId, int bgInId, int bgLeftId, int bgRightId) {
        final int currentDay = DateTimeHelper.getNumberDay(date);
        final int minDay = DateTimeHelper.getMinDayOfMonth(date);
        final int maxDay = DateTimeHelper.getMaxDayOfMonth(date);

        // First day of the range: a right connector is added only if the range goes on past it
        // within the week and the month.
        if (compareStartDate == 0) {
            holder.selectDate(bgId, textColor);

            if(compareEndDate < 0 && currentDay != maxDay && type != DayType.END) { //select beginning of startDate to end date
                holder.setRightColor(bgColor);
            }

        } else if(compareStartDate > 0) { //start to next
            if(compareEndDate < 0) {
                if(type == DayType.NONE) {
                    // For an inner day on the 1st of a month, this gives bgLeftId on the text and
                    // a right connector, unless the day is also the month's last.
                    _selectMinLeft(currentDay, minDay, holder, bgLeftId, bgColor);
                    _selectMaxRight(currentDay, maxDay, holder, bgRightId, bgColor);
                } else if(type == DayType.START) { //start of week
                    if(currentDay == maxDay) { //last of month
                        holder.selectDate(bgInId);
                    } else { //start to next day of month
                        holder.setRightColor(bgColor);
                        holder.selectDate(bgLeftId);
                    }
                } else if(type == DayType.END) { //end of week
                    if(currentDay == minDay) {//first of month
                        holder.selectDate(bgInId);
                    } else {//end day, extend to the left
                        holder.setLeftColor(bgColor);
                        holder.selectDate(bgRightId);
                    }
                }
            } else if(compareEndDate == 0) { //next to end
                // Last day of the range: the left connector joins it to the previous day unless it
                // opens the week or the month.
                holder.selectDate(bgId, textColor);

                if(currentDay != minDay && type != DayType.START) {//startDay select whole, else select left
                    holder.setLeftColor(bgColor);
                }
            }
        }
    }

    /**
     * On the month's first day the rounded end drawable replaces the left connector.
     */
    private void _selectMinLeft(int currentDay, int minDay, DayViewHolder holder, int bgId, int color) {
        if(currentDay == minDay) { //the first day of month
            holder.selectDate(bgId);
        } else { //select whole rect
            holder.setLeftColor(color);
        }
    }

    /**
     * On the month's last day the rounded end drawable replaces the right connector.
     */
    private void _selectMaxRight(int currentDay, int maxDay, DayViewHolder holder, int bgId, int color) {
        if(currentDay == maxDay) { //last of month
            holder.selectDate(bgId);
        } else { //select whole rect
            holder.setRightColor(color);
        }
    }

    /**
     * One subtraction of 7 maps 8..14 onto 1..7, so 9 becomes 2 and returns mon. Any value left
     * outside 1..7 falls back to sun.
     */
    private Date _getDate(WeekUIModel model, int dayOfWeek) {
        if(dayOfWeek > 7)
            dayOfWeek -= 7;

        switch(dayOfWeek) {
            case 1:
                return model.sun;

            case 2:
                return model.mon;

            case 3:
                return model.tue;

            case 4:
                return model.wed;

            case 5:
                return model.thu;

            case 6:
                return model.fri;

            case 7:
                return model.sat;

        }

        return model.sun;
    }

    /**
     * Overrides the text colour of every cell until setDate or a selection sets it again.
     */
    public void setColor(int color) {
        _monHolder.setTextColor(color);
        _tueHolder.setTextColor(color);
        _wedHolder.setTextColor(color);
        _thuHolder.setTextColor(color);
        _friHolder.setTextColor(color);
        _satHolder.setTextColor(color);
        _sunHolder.setTextColor(color);
    }

    /**
     * Fills the cells in order and clears the ones without a label. Three labels, for example,
     * leave the last four cells empty.
     */
    public void setText(List<String> days) {
        final int size = days == null ? 0 : days.size();

        _monHolder.setText(size > 0 ? days.get(0) : null);
        _tueHolder.setText(size > 1 ? days.get(1) : null);
        _wedHolder.setText(size > 2 ? days.get(2) : null);
        _thuHolder.setText(size > 3 ? days.get(3) : null);
        _friHolder.setText(size > 4 ? days.get(4) : null);
        _satHolder.setText(size > 5 ? days.get(5) : null);
        _sunHolder.setText(size > 6 ? days.get(6) : null);
    }

    /**
     * setDate clears every background before _bindDayInWeek paints, so rebinding leaves no stale
     * bars from an earlier model.
     */
    public void bindData(WeekUIModel model) {
        this._model = model;

        int startWeek = _firstDayOfWeek;

        // Time is stripped so that any moment today matches the day.
        final Date today = DateTimeHelper.getDateWithoutTime(new Date());

        //startWeek is sun
        Date sun = _getDate(model, startWeek);
        // startWeek may exceed 7 here; setDate wraps it just as _getDate does.
        _monHolder.setDate(sun, DateTimeHelper.compareDate(sun, today) == 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //next day
        Date mon = _getDate(model, ++startWeek);
        _tueHolder.setDate(mon, DateTimeHelper.compareDate(mon, today) == 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //next day
        Date tue = _getDate(model, ++startWeek);
        _wedHolder.setDate(tue, DateTimeHelper.compareDate(tue, today) == 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //next day
        Date wed = _getDate(model, ++startWeek);
        _thuHolder.setDate(wed, DateTimeHelper.compareDate(wed, today)== 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //next day
        Date thu = _getDate(model, ++startWeek);
        _friHolder.setDate(thu, DateTimeHelper.compareDate(thu, today)== 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //next day
        Date fri = _getDate(model, ++startWeek);
        _satHolder.setDate(fri, DateTimeHelper.compareDate(fri, today)== 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        //end week is sat
        Date sat = _getDate(model, ++startWeek);
        _sunHolder.setDate(sat, DateTimeHelper.compareDate(sat, today)== 0, startWeek, _currentColor, _darkGrayColor, _grayColor);

        _bindDayInWeek(model);
    }

    /**
     * Position of a cell in the row: START is the first, END is the last, and NONE is any other.
     */
    private enum DayType {
        NONE, END, START
    }

    /**
     * Takes effect at the next bindData.
     */
    public void setFirstDayOfWeek(int dayOfWeek) {
        this._firstDayOfWeek = dayOfWeek;
    }

    /**
     * Called with the tapped cell's date; taps on cells without a date are dropped.
     */
    public void setDayClickAction(Action1<Date> clickAction) {
        this._clickAction = clickAction;
    }

    /**
     * Holds one cell: the day text and the connector views to its left and right. The date kept
     * here is written by setDate and read by the click listener.
     */
    private static class DayViewHolder {

        private Date _date;

        private final View _leftView;
        private final View _rightView;
        private final TextView _txtView;

        public DayViewHolder(View view, final Action2<View, Date> action) {
            _txtView = ((TextView) view.findViewById(R.id.txtView));

            _leftView = view.findViewById(R.id.leftView);
            _rightView = view.findViewById(R.id.rightView);

            // The listener reads _date at click time, so it always gives the date from the latest
            // setDate.
            _txtView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(action != null)
                        action.call(v, _date);
                }
            });
        }

        public void setDate(Date date, boolean isToday, int dayOfWeek, int currentColor, int darkGrayColor, int grayColor) {
            _date = date;

            // Resets all three backgrounds so the selection styling can start from a blank cell.
            _txtView.setBackground(null);
            _leftView.setBackground(null);
            _rightView.setBackground(null);

            if(dayOfWeek > 7)
                dayOfWeek -= 7;

            final int numberDay = DateTimeHelper.getNumberDay(date);
            // Weekend days get the lighter grey and weekdays the darker one; today's colour takes
            // priority over both.
            final boolean isWeekDay = dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY;
            _txtView.setTextColor(isToday ? currentColor : (isWeekDay ? darkGrayColor : grayColor));

            // A day number that is not positive leaves the text empty.
            _txtView.setText(numberDay > 0 ? String.valueOf(numberDay) : null);

            _txtView.setTag(date);
        }

        /**
         * Lets _bindSelect keep the weekday, weekend or today colour for days in an earlier range
         * only.
         */
        public int getTextColor() {
            return _txtView.getCurrentTextColor();
        }

        public void selectDate(int drawbleResId) {
            _txtView.setBackgroundResource(drawbleResId);
        }

        public void selectDate(int drawbleResId, int color) {
            _txtView.setTextColor(color);
            _txtView.setBackgroundResource(drawbleResId);
        }

        public void setLeftColor(int color) {
            _leftView.setBackgroundColor(color);
        }

        public void setRightColor(int color) {
            _rightView.setBackgroundColor(color);
        }

        public void setText(String text) {
            _txtView.setText(text);
        }

        public void setTextColor(int color) {
            _txtView.setTextColor(color);
        }
    }
}
