/*
 * Draws one month as a seven-column grid and overlays coloured blocks for leave ranges. bindData
 * stores the model, works out the day count and the weekday of the 1st, then places 31 reusable
 * day labels by margins in one FrameLayout and replays the model's sections as mask views in a
 * second FrameLayout of equal height. Cell size comes from the view width, so the first bind waits
 * for a layout pass. Each drawn range is kept in _mapSelections under a "from.to" key, which is
 * how selectDays replaces and removeDays clears it; taps on days that are not past go to the
 * delegate from setOnDayClick.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.CalendarMonthModel;
import drataren.workmates.social.models.CalendarSelectedSection;
import drataren.workmates.social.models.DayModel;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarMonth extends LinearLayout {
    private final LayoutInflater _inflater;
    private final View _mainView;
    private FrameLayout _viewDayContainer;
    private FrameLayout _viewMaskContainer;

    private TextView _txtMonthName;

    private CalendarMonthModel _model;
    private Context _context;
    /**
     * Cell width in pixels; stays 0 until bindData has measured the view, which is how bindData
     * spots a first bind.
     */
    private int _cellSize;
    private int _margin;
    private int _width;
    private int _maxDaysOfMonth;
    private int _dateBeginFirstWeek;
    /**
     * Column of the 1st, 0 to 6, counted from the locale's first weekday; shifts every row and
     * column index.
     */
    private int _offsetFirstDay;
    private int _currentYear;
    private int _currentMonth;
    private int _currentDate;
    private Date _currentDateTime;
    private ArrayList<TextView> _dayTextCollections;
    private ArrayList<CalendarSelectedSection> _selectedSections;
    private Locale _locale;
    private Delegate<DayModel> _onDayClick;
    private final int _overdueColor;
    private final int _futureColor;
    /**
     * Maps a "from.to" key to the mask views drawn for that range, so one selectDays call can be
     * undone as a unit.
     */
    private HashMap<String, List<FrameLayout>> _mapSelections = new HashMap<>();

    public CalendarMonth(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        _locale = _context.getResources().getConfiguration().locale;
        _overdueColor = _context.getResources().getColor(R.color.text_second_color);
        _futureColor = _context.getResources().getColor(R.color.text_primary_color);

        Date today = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        _currentYear = cal.get(Calendar.YEAR);
        _currentMonth = cal.get(Calendar.MONTH);
        _currentDate = cal.get(Calendar.DAY_OF_MONTH);
        // _isOverdueDate builds its dates with the same Date(int, int, int) constructor, so the
        // two values compare on the same scale.
        _currentDateTime = new Date(_currentYear, _currentMonth, _currentDate);
        // UI Items
        _inflater = LayoutInflater.from(getContext());
        _mainView = _inflater.inflate(R.layout.calendar_month_view, this);

        _viewMaskContainer = (FrameLayout) _mainView.findViewById(R.id.viewMaskContainer);
        _viewDayContainer = (FrameLayout) _mainView.findViewById(R.id.viewDayContainer);
        _txtMonthName = (TextView) _mainView.findViewById(R.id.txtmonthName);
    }

    private void _drawDaysLayout() {
        FrameLayout.LayoutParams dayContainerParams = (FrameLayout.LayoutParams) _viewDayContainer.getLayoutParams();
        // Rows needed equal the last day's row plus one. Example: a 31-day month with offset 5
        // puts day 31 in row (30+5)/7 = 5, so six rows.
        dayContainerParams.height = (_getRowIndex(_maxDaysOfMonth) + 1) * _cellSize;

        FrameLayout.LayoutParams maskContainerParams = (FrameLayout.LayoutParams) _viewMaskContainer.getLayoutParams();
        maskContainerParams.height = dayContainerParams.height;

        _viewDayContainer.setLayoutParams(dayContainerParams);
        _viewMaskContainer.setLayoutParams(maskContainerParams);

        // All 31 labels are visited so days beyond a shorter month's end are hidden again after a
        // rebind.
        for (int i = 0; i < 31; i++) {
            final TextView textView = _dayTextCollections.get(i);
            textView.setVisibility(i < _maxDaysOfMonth ? View.VISIBLE : View.GONE);
            if (i < _maxDaysOfMonth) {
                textView.setWidth(_cellSize);
                textView.setHeight(_cellSize);
                final int currentDate = i + 1;
                // Resets each visible day's colour, clearing white left by earlier selections
                // before the range pass recolours.
                textView.setTextColor(_isOverdueDate(currentDate) ? _overdueColor : _futureColor);
                FrameLayout.LayoutParams textViewParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
                textViewParams.topMargin = _getRowIndex(currentDate) * _cellSize;
                textViewParams.leftMargin = _getColumnIndex(currentDate) * _cellSize;
                textView.setLayoutParams(textViewParams);
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView textView = (TextView) view;
                        // Reads the day from the label text set in _initDayCollection; past days
                        // are ignored, and _onDayClick must be set before any other day is tapped.
                        int selectedDay = Integer.parseInt(textView.getText().toString());
                        if (!_isOverdueDate(selectedDay)) {
                            _onDayClick.execute(null, new DayModel(_model.year, _model.month, selectedDay));
                        }
                    }
                });
                //Current Date
                textView.setTypeface(_isCurrentDate(currentDate) ?
                        UIHelper.createTypeFace(1) :
                        UIHelper.createTypeFace(0));
            }
        }
        _txtMonthName.setText(_getMonthName());
    }

    /**
     * Example: with offset 3, day 1 sits in column 3 of row 0, and day 5 gives (4+3) = 7, column 0
     * of row 1.
     */
    private int _getColumnIndex(int date) {
        return (date - 1 + _offsetFirstDay) % 7;
    }

    private int _getRowIndex(int date) {
        return (date - 1 + _offsetFirstDay) / 7;
    }

    private String _getMonthName() {
        switch (_model.month) {
            case 0:
                // The year is appended only when the model's year is later than the current one; a
                // month index outside 0–11 falls through to an empty string.
                return "JANUARY" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 1:
                return "FEBRUARY" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 2:
                return "MARCH" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 3:
                return "APRIL" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 4:
                return "MAY" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 5:
                return "JUNE" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 6:
                return "JULY" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 7:
                return "AUGUST" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 8:
                return "SEPTEMBER" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 9:
                return "OCTOBER" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 10:
                return "NOVEMBER" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
            case 11:
                return "DECEMBER" + (_currentYear < _model.year ? (" " + String.valueOf(_model.year)) : "");
        }
        return "";
    }

    private boolean _isOverdueDate(int date) {
        // Overdue means before today's midnight, so today itself stays clickable.
        return new Date(_model.year, _model.month, date).before(_currentDateTime);
    }

    private boolean _isCurrentDate(int date) {
        return _model.year == _currentYear && _model.month == _currentMonth && date == _currentDate;
    }

    private void _setMaskBackground(ArrayList<CalendarSelectedSection> sections, LeaveStatusType statusType, boolean isApplied) {
        List<FrameLayout> frameLayouts = new ArrayList<>();
        for (CalendarSelectedSection section : sections) {
            FrameLayout frameLayout = new FrameLayout(_context);
            frameLayout.setBackground(_getDrawable(statusType, isApplied));
            // Each block is inset by _margin on all sides and spans from section.from to
            // section.to, which selectDays keeps within one row. Example: a 3-day section with 100
            // px cells and 10 px margin gives 280 × 80 px.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((_cellSize - _margin * 2), _cellSize - _margin * 2);
            params.topMargin = _getRowIndex(section.from) * _cellSize + _margin;
            params.leftMargin = _getColumnIndex(section.from) * _cellSize + _margin;
            int width = section.to == section.from ? _cellSize : (section.to - section.from + 1) * _cellSize;
            params.width = width - _margin * 2;
            frameLayout.setLayoutParams(params);
            _viewMaskContainer.addView(frameLayout);
            _setDaySelected(section.from, section.to, true, isApplied);
            frameLayouts.add(frameLayout);
        }
        // The key joins the first section's start and the last section's end, i.e. the range
        // passed to selectDays, so removeDays with that range finds it; an empty list would fail
        // on get(0).
        _mapSelections.put(_buildSelectionKey(sections), frameLayouts);
    }

    private void _setDaySelected(int start, int end, boolean isSelected, boolean isApplied) {
        for (int i = start; i <= end; i++) {
            // Past days keep the overdue colour; otherwise applied or deselected days use the
            // normal colour and unapplied selections turn white over their mask.
            _dayTextCollections.get(i - 1).setTextColor(!_isOverdueDate(i) ?
                    isApplied || !isSelected ? _futureColor : Color.WHITE :
                    _overdueColor);
        }
    }

    private String _buildSelectionKey(ArrayList<CalendarSelectedSection> sections) {
        return String.valueOf(sections.get(0).from) + "." + String.valueOf(sections.get(sections.size() - 1).to);
    }

    private Drawable _getDrawable(LeaveStatusType statusType, boolean isApplied) {
        switch (statusType) {
            case OutOfOffice:
                return _context.getResources().getDrawable(!isApplied ? R.drawable.calendar_out_office_background : R.drawable.calendar_out_office_background_applied);
            case Sick:
                return _context.getResources().getDrawable(isApplied ? R.drawable.calendar_sick_background_applied : R.drawable.calendar_sick_background);
            case Remote:
                return _context.getResources().getDrawable(isApplied ? R.drawable.calendar_remote_background_applied : R.drawable.calendar_remote_background);
            case Vacation:
                return _context.getResources().getDrawable(isApplied ? R.drawable.calendar_vacation_background_applied : R.drawable.calendar_vacation_background);
            case BusinessTrip:
                return _context.getResources().getDrawable(isApplied ? R.drawable.calendar_business_trip_background_applied : R.drawable.calendar_business_trip_background);
            case Parental:
                return _context.getResources().getDrawable(isApplied ? R.drawable.calendar_parental_background_applied : R.drawable.calendar_parental_background);
            default:
                // Unlisted statuses fall back to the out-of-office drawables.
                return _context.getResources().getDrawable(!isApplied ? R.drawable.calendar_out_office_background : R.drawable.calendar_out_office_background_applied);
        }
    }

    public void setOnDayClick(Delegate<DayModel> onDayClick) {
        _onDayClick = onDayClick;
    }

    public void selectDays(int startDay, int endDay, LeaveStatusType statusType, boolean isApplied) {
        int start = startDay, end = endDay;
        // Clears a mask drawn for exactly this range so a repeat call does not stack views.
        removeDays(start, end);
        ArrayList<CalendarSelectedSection> sections = new ArrayList<>();
        int to;
        // Split the range into one section per calendar row
        while (start <= end) {
            // to is the last day in start's row; startDay must not exceed endDay or no section is
            // made. Example: offset 3, days 3–12 give sections 3–4, 5–11 and 12–12, stored under
            // "3.12".
            to = start + 6 - _getColumnIndex(start);
            sections.add(new CalendarSelectedSection(start, to < end ? to : end, statusType, isApplied));
            start = to + 1;
        }
        _setMaskBackground(sections, statusType, isApplied);
    }

    public boolean removeDays(int startDay, int endDay) {
        // Only an exact match is removed; a sub-range returns false and leaves the masks in place.
        String key = String.valueOf(startDay) + "." + String.valueOf(endDay);
        if (_mapSelections.containsKey(key)) {
            for (FrameLayout item : _mapSelections.get(key)) {
                _viewMaskContainer.removeView(item);
            }
            _mapSelections.remove(key);
            _setDaySelected(startDay, endDay, false, true);
            return true;
        }
        return false;
    }

    private void _initDayCollection() {
        _dayTextCollections = new ArrayList<>();
        // Built once and reused across binds; each label's text is the day number the click
        // handler parses.
        for (int i = 0; i < 31; i++) {
            TextView item = new TextView(_context);
            item.setText(String.valueOf(i + 1));
            _dayTextCollections.add(item);
            _viewDayContainer.addView(item);
            item.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            item.setGravity(Gravity.CENTER);
        }
    }

    private void _bindDayPosition() {
        if (_dayTextCollections == null)
            _initDayCollection();
        _drawDaysLayout();
    }

    private void _bindRangeSelection() {
        // Drops the previous model's masks and keys before replaying the new sections, so
        // removeDays cannot match another month's ranges.
        _viewMaskContainer.removeAllViews();
        _mapSelections = new HashMap<>();
        for (CalendarSelectedSection selectedSection : _model.sections) {
            selectDays(selectedSection.from, selectedSection.to, selectedSection.statusType, selectedSection.isApplied);
        }
    }

    private void _bindData() {
        // Day layout runs first because it resets text colours, which the selection pass then
        // overrides for selected days.
        _bindDayPosition();
        _bindRangeSelection();
    }

    private void _getMonthInformation() {
        Calendar c = Calendar.getInstance(_locale);
        c.set(_model.year, _model.month, 1);
        _maxDaysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        _dateBeginFirstWeek = c.getFirstDayOfWeek();
        int day_of_week = c.get(Calendar.DAY_OF_WEEK);
        // Wraps with 7. Example: Monday first (2) and a month starting Sunday (1) give 7 − (2 − 1)
        // = 6, the last column.
        _offsetFirstDay = day_of_week >= _dateBeginFirstWeek ? day_of_week - _dateBeginFirstWeek : 7 - (_dateBeginFirstWeek - day_of_week);
    }

    public void bindData(CalendarMonthModel model) {
        _model = model;
        _getMonthInformation();
        if (_cellSize > 0) {
            _bindData();
        } else {
            // Width is 0 before the first layout, so drawing is posted until the view is laid out;
            // the runnable reads _model when it runs, so the latest bound model is drawn.
            _mainView.post(new Runnable() {
                @Override
                public void run() {
                    _width = _mainView.getWidth();
                    _margin = UIHelper.convertDpToPx(_mainView, 5);
                    // Integer division leaves up to six pixels of width unused at the row's end.
                    _cellSize = _width / 7;
                    _bindData();
                }
            });
        }
    }
}
