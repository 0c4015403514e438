/*
 * Walks the flow of a new time-off request. openCalendar goes from the time-off list through the
 * type list to the calendar, and pickNextMonthDays taps days in next month's block. The first test
 * checks that a span over the balance is refused, then files a shorter vacation with a feed post
 * and checks the request, balance and post in the backend. The second customizes one day's hours
 * with a time picker whose spinners pickTime and spin turn by reflection. It then follows those
 * hours through the form, the backend, the list, the request's detail and its breakdown.
 */
package drataren.workmates.timeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.graphics.ColorUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.Screens;
import drataren.workmates.task.StandIn;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;
import drataren.workmates.timeOff.ui.AddTimeOffActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveTypeActivity;
import drataren.workmates.timeOff.ui.TimeOffCustomizeActivity;
import drataren.workmates.timeOff.ui.TimeOffRequestActivity;

/** Request time off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RequestTimeOffTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Taps the days of next month in the calendar, as the user does. */
    static void pickNextMonthDays(Activity calendar, String... days) {
        // For each day, the calendar list is scanned afresh. Rows with a txtTitle are month
        // headers; cells are searched only after the second header, the block this helper treats
        // as next month. The scan stops at the first matching row, so each day is tapped once;
        // days 12 and 14 tap those two cells in order.
        for (String day : days) {
            // The list is looked up inside the loop because each tap and pause can rebind its
            // rows.
            ViewGroup list = calendar.findViewById(R.id.recyclerView);
            int headers = 0;
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (row.findViewById(R.id.txtTitle) != null) headers++;
                else if (headers == 2) {
                    TextView cell = Screens.text(row, day);
                    if (cell != null) {
                        AppDriver.tap(cell);
                        break;
                    }
                }
            }
            // The pause lets the calendar redraw its selection before the next day is looked for.
            AppDriver.follow(calendar, 300);
        }
    }

    /** Time off › + › the type: the calendar of a new request. */
    static Activity openCalendar(String email, String password, String type) {
        Activity requests = Screens.openTimeOff(email, password);
        AppDriver.tap(requests.findViewById(R.id.imgAdd));
        // The wanted type must be listed before it is tapped, since the types arrive from the
        // backend.
        Activity types = AppDriver.followUntil(requests, a -> a instanceof TimeOffLeaveTypeActivity && AppDriver.visibleTexts(a).contains(type), 0, 60000);
        Screens.tap(types, type);
        Activity calendar = AppDriver.followTo(types, TimeOffLeaveActivity.class);
        // The pause lets the new calendar fill its months before days are picked.
        AppDriver.follow(calendar, 1000);
        return calendar;
    }

    @Test
    public void requestVacationNextMonthAndTheBalanceHoldsIt() {
        Activity calendar = openCalendar("david.kim@acme.example", "David-2024", "Vacation");
        // more days than are left is refused, and the calendar stays
        pickNextMonthDays(calendar, "4", "26");
        AppDriver.tap(calendar.findViewById(R.id.applyView));
        // Only the end of the refusal is fixed; its start names the requested span.
        String refused = "is more than the 10 days of Vacation left.";
        AppDriver.followUntil(calendar, a -> AppDriver.visibleTexts(a).stream().anyMatch(t -> t.endsWith(refused)), 0, 60000);
        assertTrue(AppDriver.visibleTexts(calendar).toString(), AppDriver.visibleTexts(calendar).stream().anyMatch(t -> t.endsWith(refused)));

        // A shorter span, 12 to 14, fits the balance and lets the form open.
        pickNextMonthDays(calendar, "12", "14");
        AppDriver.tap(calendar.findViewById(R.id.applyView));
        Activity form = AppDriver.followTo(calendar, AddTimeOffActivity.class);
        AppDriver.follow(form, 1000);
        assertTrue(AppDriver.visibleTexts(form).toString(), AppDriver.visibleTexts(form).contains("Vacation"));
        // Post To Feed, with a message to Boston (David may post to a location or department)
        AppDriver.followUntil(form, a -> a.findViewById(R.id.switchPostToFeed).isShown(), 0, 60000);
        AppDriver.tap(form.findViewById(R.id.switchPostToFeed));
        AppDriver.tap(form.findViewById(R.id.postingToView));
        // The audience dialog is recognized by its apply button and waited for before its list is
        // read.
        AppDriver.followUntil(form, a -> AppDriver.shownDialogWith(R.id.txtApply) != null, 0, 60000);
        android.app.Dialog audience = AppDriver.shownDialogWith(R.id.txtApply);
        ViewGroup units = audience.findViewById(R.id.recyclerView);
        // Every unit row whose texts include Boston is tapped, so it is added to the audience.
        for (int i = 0; i < units.getChildCount(); i++)
            if (AppDriver.visibleTexts(units.getChildAt(i)).contains("Boston")) AppDriver.tap(units.getChildAt(i));
        AppDriver.tap(audience.findViewById(R.id.txtApply));
        ((EditText) form.findViewById(R.id.edtMessage)).setText("Off to the mountains");
        Screens.tap(form, "Done");
        // Calendar months start at 0, so 1 is added; a month index of 0 gives 01 in the expected
        // date.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        String start = String.format("%d-%02d-12", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1);
        // The wait searches the backend's raw timeOff JSON for this employee, type and start. It
        // therefore depends on the order of those keys in the stored object.
        AppDriver.followUntil(form, a -> BackendRule.server().getData().get("timeOff").toString().contains("\"employeeId\":\"emp-4\",\"timeOffTypeId\":\"tot-vac\",\"startDate\":\"" + start), 0, 60000);

        JsonArray mine = StandIn.get("david.kim@acme.example", "David-2024", "time-off-request?pageIndex=0&pageSize=20&timeOffTypeIds=tot-vac&approvalStatus=Pending").getAsJsonObject().getAsJsonArray("items");
        JsonObject created = null;
        // The created request is the pending vacation whose start begins with the expected date.
        for (JsonElement item : mine)
            if (item.getAsJsonObject().get("startDate").getAsString().startsWith(start)) created = item.getAsJsonObject();
        assertTrue(mine.toString(), created != null);
        double days = created.get("numberOfDays").getAsDouble();
        assertTrue(days >= 1);
        JsonObject vacation = StandIn.get("david.kim@acme.example", "David-2024", "employee-time-off-balance").getAsJsonArray().get(0).getAsJsonObject();
        // Vacation balance falls from 10 by the counted days, and pending is 1 plus those days; a
        // 3-day request gives 7 available and 4 pending.
        assertEquals(10 - days, vacation.get("availableDays").getAsDouble(), 0.001);
        assertEquals(1 + days, vacation.get("pendingDays").getAsDouble(), 0.001);
        // the feed post of the request
        JsonObject post = null;
        // Gson compares JSON values with equals, so the post is matched by its timeOffRequestId
        // equal to the request's id.
        for (JsonElement item : BackendRule.server().getData().get("posts").getAsJsonArray())
            if (created.get("id").equals(item.getAsJsonObject().get("timeOffRequestId"))) post = item.getAsJsonObject();
        assertTrue(post != null);
        assertEquals("Off to the mountains", post.get("content").getAsString());
        // The privacies hold the unit id loc-bos, the Boston unit chosen in the dialog.
        assertTrue(post.toString(), post.get("privacies").toString().contains("\"loc-bos\""));
        assertEquals("emp-4", post.get("authorId").getAsString());
    }

    /** Taps the day's From or To, turns the dialog's hour and quarter-hour spinners to hour:quarter*15
     *  (the day's AM or PM kept) as a finger does, and applies. */
    static void pickTime(View field, int hour, int quarter) throws ReflectiveOperationException {
        AppDriver.tap(field);
        android.app.Dialog dialog = AppDriver.shownDialogWith(R.id.timePicker);
        TimePicker picker = dialog.findViewById(R.id.timePicker);
        // In 12-hour view the hour spinner runs 1 to 12. (hour + 11) % 12 + 1 maps 0 to 12, 5 to
        // 5, 12 to 12 and 13 to 1.
        spin(picker, "hour", picker.is24HourView() ? hour : (hour + 11) % 12 + 1);
        // The minute spinner is given the quarter itself, so 2 stands for 30 minutes, as the 12:
        // 30 PM reading later shows.
        spin(picker, "minute", quarter);
        AppDriver.tap(dialog.findViewById(R.id.txtApply));
    }

    /** Where a spin comes to rest: the spinner's value, told to its listeners. */
    private static void spin(TimePicker picker, String name, int value) throws ReflectiveOperationException {
        // TimePicker exposes no accessors for its spinners, so each is found by its platform id in
        // the android package.
        NumberPicker spinner = picker.findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
        assertNotNull("Customize Hours shows no " + name + " spinner", spinner);
        // setValueInternal with true both sets the value and notifies the change listener, as a
        // finished scroll does; NumberPicker.setValue does not notify.
        java.lang.reflect.Method rest = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        rest.setAccessible(true);
        rest.invoke(spinner, value, true);
    }

    @Test
    public void customizeHoursOfADayByTheQuarterHour() throws ReflectiveOperationException {
        Activity calendar = openCalendar("david.kim@acme.example", "David-2024", "Personal Hours");
        Calendar day = Calendar.getInstance();
        // Day 19 of next month is moved past a weekend, so a Saturday 19 becomes Monday 21 and the
        // day stays in that month.
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 19);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            day.add(Calendar.DAY_OF_MONTH, 1);
        pickNextMonthDays(calendar, String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        AppDriver.tap(calendar.findViewById(R.id.applyView));
        Activity form = AppDriver.followTo(calendar, AddTimeOffActivity.class);
        // A new one-day request starts at 8h 00m, which must show before the hours screen is
        // opened.
        AppDriver.followToText(form, "8h 00m");
        AppDriver.tap(form.findViewById(R.id.txtHour));
        Activity hours = AppDriver.followTo(form, TimeOffCustomizeActivity.class);
        AppDriver.follow(hours, 500);

        // from 5:00 the day (9:00 to 17:00) is over its hours: its red words read on the row
        pickTime(hours.findViewById(R.id.txtFrom), 5, 0);
        TextView detail = hours.findViewById(R.id.txtDetail);
        assertEquals(AppDriver.visibleTexts(hours).toString(), "12h 00m", detail.getText().toString());
        View row = (View) detail.getParent();
        // The text color against the row's first background pixel must reach 4.5:1, the WCAG AA
        // contrast ratio for normal text.
        double contrast = ColorUtils.calculateContrast(detail.getCurrentTextColor(), ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0));
        assertTrue("contrast " + contrast, contrast >= 4.5);
        // a finger cancels the picker; then to 12:30 (noon's hour reads 12): seven and a half hours
        AppDriver.tap(hours.findViewById(R.id.txtTo));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.timePicker).findViewById(R.id.txtCancel));
        // To at 12:30 PM gives 5:00 to 12:30, seven and a half hours, shown as 7h 30m.
        pickTime(hours.findViewById(R.id.txtTo), 12, 2);
        assertEquals("7h 30m", detail.getText().toString());
        String fromTo = ((TextView) hours.findViewById(R.id.txtFrom)).getText() + " - " + ((TextView) hours.findViewById(R.id.txtTo)).getText();
        // The fields put a space after the colon, and this text is later compared with the
        // breakdown.
        assertEquals("5: 00 AM - 12: 30 PM", fromTo);
        String dayText = new java.text.SimpleDateFormat("EEEE - MMM dd, yyyy", java.util.Locale.US).format(day.getTime());
        assertEquals(java.util.List.of(dayText, "5: 00 AM", "12: 30 PM", "7h 30m"), AppDriver.visibleTexts(row));
        Screens.tap(hours, "Apply");
        // the host hands the day's hours back to the form
        shadowOf(form).receiveResult(hours.getIntent(), shadowOf(hours).getResultCode(), shadowOf(hours).getResultIntent());
        AppDriver.follow(form, 500);
        assertTrue(AppDriver.visibleTexts(form).toString(), AppDriver.visibleTexts(form).contains("7h 30m"));
        Screens.tap(form, "Done");
        // The request is polled until numberOfHours appears, since the submit reaches the backend
        // after the tap.
        AppDriver.waitForStandIn(form, () -> StandIn.get("david.kim@acme.example", "David-2024", "time-off-request?timeOffTypeIds=tot-hrs").toString().contains("numberOfHours"));
        JsonObject created = StandIn.get("david.kim@acme.example", "David-2024", "time-off-request?timeOffTypeIds=tot-hrs").getAsJsonObject().getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(created.toString(), 7.5, created.get("numberOfHours").getAsDouble(), 0.001);
        // Only the tot-hrs balance is checked; it must hold the 7.5 hours as pending.
        for (JsonElement balance : StandIn.get("david.kim@acme.example", "David-2024", "employee-time-off-balance").getAsJsonArray())
            if (balance.getAsJsonObject().get("typeId").getAsString().equals("tot-hrs"))
                assertEquals(balance.toString(), 7.5, balance.getAsJsonObject().get("pendingHours").getAsDouble(), 0.001);

        // My requests, the request's screen and its breakdown read its hours and the day's from-to
        Activity timeOff = AppDriver.followToText(Screens.openTimeOff("david.kim@acme.example", "David-2024"), "Personal Hours");
        View item = Screens.text(timeOff.getWindow().getDecorView(), "Personal Hours");
        while (item.findViewById(R.id.timeView) == null) item = (View) item.getParent();
        // The amount is shown as four separate texts, number and unit apart, in this order.
        assertEquals("[7, h, 30, m]", AppDriver.visibleTexts(item.findViewById(R.id.timeView)).toString());
        Screens.tap(timeOff, "Personal Hours");
        Activity request = AppDriver.followToText(AppDriver.followTo(timeOff, TaskRequestDetailActivity.class), "Show breakdown");
        assertEquals("[7, h, 30, m]", AppDriver.visibleTexts(request.findViewById(R.id.dateView).findViewById(R.id.timeView)).toString());
        assertEquals("[7, h, 30, m]", AppDriver.visibleTexts(request.findViewById(R.id.pendingView)).toString());
        Screens.tap(request, "Show breakdown");
        Activity breakdown = AppDriver.followTo(request, TimeOffCustomizeActivity.class);
        AppDriver.follow(breakdown, 500);
        assertTrue(AppDriver.visibleTexts(breakdown).toString(), AppDriver.visibleTexts(breakdown).contains("Hours"));
        // The breakdown must show the same From and To as were entered.
        assertEquals(fromTo, ((TextView) breakdown.findViewById(R.id.txtFrom)).getText() + " - " + ((TextView) breakdown.findViewById(R.id.txtTo)).getText());
        assertEquals("7h 30m", ((TextView) breakdown.findViewById(R.id.txtDetail)).getText().toString());
    }
}
