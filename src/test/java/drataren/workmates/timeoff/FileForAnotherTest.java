/*
 * Checks that an admin can file approved sick leave on behalf of another employee. It reuses
 * RequestTimeOffTest's helpers to open the sick-leave calendar and pick days of next month. In the
 * new-request form it chooses the employee from the people list, sets the status to approved and
 * submits. The result is then read back through StandIn.get as that employee, checking the
 * request's status and the drop in the sick balance.
 */
package drataren.workmates.timeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.task.Screens;
import drataren.workmates.task.StandIn;
import drataren.workmates.timeOff.ui.AddTimeOffActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveActivity;
import drataren.workmates.timeOff.ui.TimeOffLeaveTypeActivity;

/** An HR admin files approved time off for another employee. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FileForAnotherTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void anAdminFilesApprovedSickLeaveForDavid() {
        Activity calendar = RequestTimeOffTest.openCalendar("alice.carter@acme.example", "Alice-2024", "Sick Leave");
        RequestTimeOffTest.pickNextMonthDays(calendar, "12", "14");
        AppDriver.tap(calendar.findViewById(R.id.applyView));
        Activity form = AppDriver.followTo(calendar, AddTimeOffActivity.class);
        // The status and employee controls are waited on together, since both must be ready before
        // the admin can set them.
        AppDriver.followUntil(form, a -> a.findViewById(R.id.statusView).isShown() && a.findViewById(R.id.employeeView).isEnabled(), 0, 60000);

        AppDriver.tap(form.findViewById(R.id.employeeView));
        Activity people = AppDriver.followUntil(form, a -> a instanceof PeopleSelectionListActivity && AppDriver.visibleTexts(a).contains("David Kim"), 0, 60000);
        Screens.tap(people, "David Kim");
        // The pause gives the form time to take back the chosen employee before the status is
        // changed.
        AppDriver.follow(form, 2000);
        AppDriver.tap(form.findViewById(R.id.statusView));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.approveView).findViewById(R.id.approveView));
        AppDriver.follow(form, 500);
        assertTrue(AppDriver.visibleTexts(form).toString(), AppDriver.visibleTexts(form).contains("Approved"));
        Screens.tap(form, "Done");
        AppDriver.follow(form, 2000);

        JsonObject filed = null;
        // Every sick request of that employee is scanned and the last item is kept as the one
        // filed.
        for (JsonElement item : StandIn.get("david.kim@acme.example", "David-2024", "time-off-request?pageIndex=0&pageSize=20&timeOffTypeIds=tot-sick").getAsJsonObject().getAsJsonArray("items"))
            filed = item.getAsJsonObject();
        assertTrue(filed != null);
        assertEquals("Approved", filed.get("approvalStatus").getAsString());
        // Index 1 of the balance array is taken as sick leave. It must equal 5 minus the request's
        // counted days; if the span counts 3 days, 2 remain.
        JsonObject sick = StandIn.get("david.kim@acme.example", "David-2024", "employee-time-off-balance").getAsJsonArray().get(1).getAsJsonObject();
        assertEquals(5 - filed.get("numberOfDays").getAsDouble(), sick.get("availableDays").getAsDouble(), 0.001);
    }
}
