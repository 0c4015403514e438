/*
 * Binds one calendar event card, choosing text, colors, icons and backgrounds by event type. For
 * leave-status events, the choice also depends on the LeaveStatusType. Leave events show the
 * status label with a "Day n of total" or "Since …" line. Company events show their title with
 * local start and end times converted from UTC. Anniversaries show a year count with an ordinal
 * suffix. Birthdays hide the sub-text. onBindData sets text colors and the visibility of the
 * sub-text and both status containers on each bind, since holders are reused. A click on the event
 * container is forwarded to an optional delegate with the bound model.
 */
package drataren.workmates.calendar.ui.viewHolder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.workmates.R;
import drataren.workmates.calendar.models.CalendarEventUIModel;
import drataren.workmates.calendar.models.constants.EventType;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

public class CalendarEventViewHolder extends RecyclerViewHolder<CalendarEventUIModel> {
    private TextView _txtSub;
    private TextView _txtMain;
    private ImageView _imgEvent;
    private ImageView _imgStatus;
    private int _paddingBottom;
    private ViewGroup _verticalView;
    private ViewGroup _statusView;
    private ViewGroup _eventContainerView;
    private Delegate<CalendarEventUIModel> _onCardViewClickListener;
    private boolean _isLoginUser;
    private int _whiteTextColor;
    private int _normalTextColor;

    public CalendarEventViewHolder(View itemView, boolean isLoginUser) {
        super(itemView);
        _isLoginUser = isLoginUser;
        _txtSub = (TextView) findViewById(R.id.txtSub);
        _txtMain = (TextView) findViewById(R.id.txtMain);
        _imgEvent = (ImageView) findViewById(R.id.imgEvent);
        _imgStatus = (ImageView) findViewById(R.id.imgStatus);
        _eventContainerView = (ViewGroup) findViewById(R.id.eventContainer);
        // Field initializers run before the rest of the constructor, so _leaveEventClick is
        // already non-null when it is attached here.
        _eventContainerView.setOnClickListener(_leaveEventClick);
        _verticalView = (ViewGroup) findViewById(R.id.verticalView);
        _statusView = (ViewGroup) findViewById(R.id.statusView);
        // 44dp is converted to pixels once and reused by setPaddingBottom.
        _paddingBottom = UIHelper.convertDpToPx(itemView, 44);
        _whiteTextColor = itemView.getResources().getColor(R.color.white);
        _normalTextColor = itemView.getResources().getColor(R.color.text_primary_color);
    }

    @Override
    protected void onInitialize() {

    }

    @Override
    public void onBindData(CalendarEventUIModel model) {
        boolean isBirthdayEvent = model.event.eventType == EventType.Birthday;
        boolean isCompanyEvent = model.event.eventType == EventType.CompanyEvent;
        boolean isLeaveStatusEvent = model.event.eventType == EventType.LeaveStatusEvent;
        boolean isAnniversaryEvent = model.event.eventType == EventType.Anniversary;

        // Company events use the normal text color. All other types use white text over their
        // colored backgrounds.
        _txtMain.setTextColor(isCompanyEvent ? _normalTextColor : _whiteTextColor);
        _txtSub.setTextColor(isCompanyEvent ? _normalTextColor : _whiteTextColor);
        _txtSub.setVisibility(isBirthdayEvent ? View.GONE : View.VISIBLE);
        // For leave events, the vertical view and the status view are complements. The vertical
        // view shows only for the logged-in user's non-activated leave, and the status view shows
        // in every other leave case. Both are hidden for non-leave events.
        _verticalView.setVisibility(isLeaveStatusEvent && _isLoginUser && model.event.isActivated == false ? View.VISIBLE : View.GONE);
        _statusView.setVisibility(isLeaveStatusEvent && (!_isLoginUser || model.event.isActivated) ? View.VISIBLE : View.GONE);

        if (isLeaveStatusEvent) {
            // Leave status event
            _bindLeaveStatusView(model.event.status);
            _imgEvent.setVisibility(View.GONE);
            // Leave events use leavingOn/returningOn. With no returningOn, the line falls back to
            // a "Since …" text based on leavingOn.
            _txtSub.setText(_getEventDescription(model.day, model.totalDays, model.event.leavingOn, model.event.returningOn));
        } else {
            // Types other than birthday, company and anniversary get empty main text.
            _txtMain.setText(isBirthdayEvent ? "Birthday" :
                isCompanyEvent ? model.event.title :
                    isAnniversaryEvent ? _getAnniversaryString(model.event.date, model.event.startDate) : "");

            // The static post style hides the illustration and uses different background
            // drawables. A resource id of 0 clears the background for unmatched types.
            if (SettingHelper.INSTANCE.isWorkmatesStaticPostStyleEnabled()) {
                _imgEvent.setVisibility(View.GONE);
                _eventContainerView.setBackgroundResource(isCompanyEvent ? R.drawable.company_event_bg : (isBirthdayEvent ? R.drawable.bg_calendar_birthday :
                    isAnniversaryEvent ? R.drawable.bg_calendar_anniversary : 0));
            } else {
                _imgEvent.setVisibility(isBirthdayEvent || isAnniversaryEvent ? View.VISIBLE : View.GONE);
                _imgEvent.setImageResource(isBirthdayEvent ? R.drawable.calendar_birthday_animal :
                    isAnniversaryEvent ? R.drawable.calendar_anniversary_animal : 0);
                _eventContainerView.setBackgroundResource(isCompanyEvent ? R.drawable.company_event_bg : (isBirthdayEvent ? R.drawable.calendar_birthday_bg :
                    isAnniversaryEvent ? R.drawable.calendar_anniversary_bg : 0));
            }

            // anniversary event
            if (isAnniversaryEvent) {
                _txtSub.setText(_getEventDateString(model.event.startDate));
            }
            // company event
            else if (isCompanyEvent) {
                // A company event that both starts and ends on this day shows a time range, for
                // example "9:00 AM - 5:00 PM".
                if (model.isFirstDay && model.isLastDay) {
                    _txtSub.setText(String.format("%s - %s", _getHourString(model.event.eventDateRange.from), _getHourString(model.event.eventDateRange.to)));
                } else {
                    String desc = _getEventDescription(model.day, model.totalDays, model.event.eventDateRange.from, model.event.eventDateRange.to);
                    // For a three-day event, the cards read "Day 1 of 3, starting at …", "Day 2 of
                    // 3" and "Day 3 of 3, ending at …".
                    _txtSub.setText(model.isFirstDay ?
                        String.format("%s, starting at %s", desc, _getHourString(model.event.eventDateRange.from)) :
                        (model.isLastDay ? String.format("%s, ending at %s", desc, _getHourString(model.event.eventDateRange.to)) : desc));
                }
            }
        }
    }

    private String _getEventDescription(int day, int totalDays, Date from, Date to) {
        // A null end date means an open-ended event, so "Day n of total" is replaced by the
        // "Since" text from the start date.
        return to != null ? "Day " + day + " of " + totalDays : _getEventDateString(from);
    }

    private String _getEventDateString(Date date) {
        // A missing date yields an empty string rather than a "Since" label.
        if (date == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);
        String month = DateTimeHelper.getMonth(date);
        Date currentDate = DateTimeHelper.getDateWithoutTime(new Date());
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(currentDate);
        int currentYear = currentCalendar.get(Calendar.YEAR);
        // The match requires millisecond equality with today's time-stripped date. Outside the
        // current year the year is appended: in 2024, a start on 5 March 2023 reads "Since <month>
        // 5, 2023", while a start on 5 March 2024 reads "Since <month> 5".
        if (currentDate.compareTo(date) == 0) {
            return "Since Today";
        } else {
            return year == currentYear ? String.format("Since %s %s", month, day) : String.format("Since %s %s, %s", month, day, year);
        }
    }

    private void _bindLeaveStatusView(LeaveStatusType status) {
        // Switching on a null status throws NullPointerException, so callers must supply a status
        // for leave events.
        switch (status) {
            case Sick:
                _txtMain.setText("Sick");
                _imgStatus.setImageResource(R.drawable.status_sick);
                _eventContainerView.setBackgroundResource(R.drawable.sick_bg);
                break;
            case Parental:
                _txtMain.setText("Parental Leave");
                _imgStatus.setImageResource(R.drawable.status_maternity);
                _eventContainerView.setBackgroundResource(R.drawable.parental_bg);
                break;
            case Remote:
                _txtMain.setText("Remote");
                _imgStatus.setImageResource(R.drawable.status_remote);
                _eventContainerView.setBackgroundResource(R.drawable.remote_bg);
                break;
            case Vacation:
                _txtMain.setText("Vacation");
                _imgStatus.setImageResource(R.drawable.status_vacation);
                _eventContainerView.setBackgroundResource(R.drawable.vacation_bg);
                break;
            case BusinessTrip:
                _txtMain.setText("Business Trip");
                _imgStatus.setImageResource(R.drawable.status_business);
                _eventContainerView.setBackgroundResource(R.drawable.business_bg);
                break;
            case OutOfOffice:
                _txtMain.setText("Out Of Office");
                _imgStatus.setImageResource(R.drawable.status_ooo);
                _eventContainerView.setBackgroundResource(R.drawable.ooo_bg);
                break;
            // Unlisted statuses clear the text, icon and background, so nothing from a previously
            // bound card lingers.
            default:
                _txtMain.setText("");
                _imgStatus.setImageResource(0);
                _eventContainerView.setBackgroundResource(0);
        }
    }

    private String _getAnniversaryString(Date currentDate, Date workingDate) {
        // Only calendar years are subtracted: 2024 minus 2019 gives 5, formatted as "5" plus
        // DateTimeHelper.getOrdinal(5) plus " Anniversary".
        int years = DateTimeHelper.getNumberYear(currentDate) - DateTimeHelper.getNumberYear(workingDate);
        return String.format("%s%s %s", String.valueOf(years), DateTimeHelper.getOrdinal(years), "Anniversary");
    }

    private String _getHourString(Date date) {
        // Event times are treated as UTC and shown in local time on a 12-hour clock with an AM/PM
        // marker.
        return DateTimeHelper.format(DateTimeHelper.utcToLocal(date), "h:mm aa");
    }

    public void setOnCardViewClickListener(Delegate<CalendarEventUIModel> onCardViewClickListener) {
        _onCardViewClickListener = onCardViewClickListener;
    }

    public void setPaddingBottom(boolean fullPadding) {
        // This also resets the left, top and right padding to 0.
        itemView.setPadding(0, 0, 0, fullPadding ? _paddingBottom : 0);
    }

    private View.OnClickListener _leaveEventClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_onCardViewClickListener != null) {
                // Clicks are ignored until a delegate is set. The delegate receives the container
                // view and the holder's bound model.
                _onCardViewClickListener.execute(_eventContainerView, model);
            }
        }
    };
}
