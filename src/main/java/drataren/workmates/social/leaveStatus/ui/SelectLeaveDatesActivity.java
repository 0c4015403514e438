/*
 * start() copies the event into a static field and launches the activity, and onCreateContentView
 * reads that copy to set the two pickers. The subscriber of the returned Observable is also kept
 * in a static field. Tapping Done emits one CalendarEventWrapper to it, completes the stream and
 * finishes the screen. Because both fields are static, they hold only one picking session at a
 * time.
 */
package drataren.workmates.social.leaveStatus.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.calendar.models.CalendarLeaveEvent;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.models.constants.LeaveStatusType;

import rx.Observable;
import rx.Subscriber;

/**
 * Picks the first and last day of a leave. The chosen range comes back through the Observable of
 * start, with whether the user is on a leave now.
 */
public class SelectLeaveDatesActivity extends ProcessActivity {
    /**
     * The leave with its chosen dates, and whether the user already has a leave going on.
     */
    public static class CalendarEventWrapper {
        public final CalendarLeaveEvent calendarLeaveEvent;
        public final boolean hasOnogingLeave;

        public CalendarEventWrapper(CalendarLeaveEvent calendarLeaveEvent, boolean hasOnogingLeave) {
            this.calendarLeaveEvent = calendarLeaveEvent;
            this.hasOnogingLeave = hasOnogingLeave;
        }
    }

    private static CalendarLeaveEvent _event;
    /**
     * Captured only when the Observable from start() is subscribed; with no subscriber, Done
     * closes the screen without reporting anything.
     */
    private static Subscriber<? super CalendarEventWrapper> _subscriber;

    private DatePicker _startPicker, _endPicker;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setTitle("Leave dates");
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);

        TextView txtFrom = new TextView(this);
        txtFrom.setText("First day");
        _startPicker = new DatePicker(this);
        TextView txtTo = new TextView(this);
        txtTo.setText("Last day");
        _endPicker = new DatePicker(this);
        Button btnDone = new Button(this);
        btnDone.setText("Done");

        CalendarLeaveEvent event = _event;
        // When there is no event, or the event has no dates, the pickers open on today.
        _setDate(_startPicker, event != null && event.leavingOn != null ? event.leavingOn : new Date());
        _setDate(_endPicker, event != null && event.returningOn != null ? event.returningOn : new Date());

        content.addView(txtFrom);
        content.addView(_startPicker);
        content.addView(txtTo);
        content.addView(_endPicker);
        content.addView(btnDone);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(content);
        setContentView(scrollView);

        btnDone.setOnClickListener(v -> {
            Date from = _getDate(_startPicker);
            Date to = _getDate(_endPicker);
            // A last day earlier than the first day is clamped to the first day, so picking 10
            // March and 8 March gives 10 March for both.
            if (to.before(from)) to = from;

            // Cloning again keeps the emitted value apart from _event. The OutOfOffice fallback is
            // used only when _event is null, and start() never leaves it null.
            CalendarLeaveEvent result = _event != null ? _event.cloneEvent() : new CalendarLeaveEvent(LeaveStatusType.OutOfOffice);
            result.leavingOn = from;
            result.returningOn = to;

            People user = AuthenticationStore.getUser();
            // Comes from the user's current status, not from the picked dates, and is false when
            // no user is logged in.
            boolean hasOngoingLeave = user != null && SocialItemUIHelper.isLeaveStatus(user.leaveStatus);
            if (_subscriber != null && !_subscriber.isUnsubscribed()) {
                _subscriber.onNext(new CalendarEventWrapper(result, hasOngoingLeave));
                _subscriber.onCompleted();
            }
            finish();
        });
    }

    private static void _setDate(DatePicker picker, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private static Date _getDate(DatePicker picker) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time fields, so the Date is midnight of the picked day in the default
        // time zone.
        calendar.clear();
        calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return calendar.getTime();
    }

    /**
     * Opens the picker on the dates of event (a copy is returned, with the given status).
     */
    public static Observable<CalendarEventWrapper> start(Context context, CalendarLeaveEvent event, LeaveStatusType status) {
        // The given status replaces any status the passed event had.
        CalendarLeaveEvent editing = event != null ? event.cloneEvent() : new CalendarLeaveEvent(status);
        editing.status = status;
        _event = editing;
        // The subscriber is captured only when the caller subscribes, so the caller must subscribe
        // before the user taps Done or the result is lost.
        context.startActivity(new Intent(context, SelectLeaveDatesActivity.class));

        return Observable.create(new Observable.OnSubscribe<CalendarEventWrapper>() {
            @Override
            public void call(Subscriber<? super CalendarEventWrapper> subscriber) {
                _subscriber = subscriber;
            }
        });
    }
}
