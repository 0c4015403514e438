/*
 * Exercises cancelling time off from a request's detail menu. For an approved request that has not
 * begun, the confirmation cancels it outright. For leave already under way, it sends a
 * cancellation request and leaves the status Approved. Each test finds the list row by the date
 * shownStart formats, follows into the detail and opens the cancel entry from the action dialog.
 * It then confirms in a second dialog, waits for the detail to finish and reads the outcome back
 * through StandIn.get.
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
import drataren.workmates.task.Screens;
import drataren.workmates.task.StandIn;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;

/** Cancel a time-off request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CancelRequestTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The first day of a request of the stand-in's data, as its row shows it. */
    static String shownStart(String requestId) {
        // Scans the requests array of the backend's timeOff data for the id. The startDate is
        // parsed as an ISO-8601 instant and formatted with US month abbreviations, a two-digit day
        // and a four-digit year. Because no zone is set on the formatter, the JVM's default time
        // zone decides the day shown.
        for (JsonElement item : BackendRule.server().getData().get("timeOff").getAsJsonObject().getAsJsonArray("requests"))
            if (item.getAsJsonObject().get("id").getAsString().equals(requestId))
                return new java.text.SimpleDateFormat("MMM dd, yyyy", java.util.Locale.US).format(java.util.Date.from(java.time.Instant.parse(item.getAsJsonObject().get("startDate").getAsString())));
        // An unknown id fails the calling test at once instead of returning text that would never
        // be found on screen.
        throw new AssertionError("no request " + requestId);
    }

    @Test
    public void cancelAnApprovedRequestThatHasNotStarted() {
        String row = shownStart("tor-1");
        Activity timeOff = Screens.openTimeOff("alice.carter@acme.example", "Alice-2024");
        AppDriver.followToText(timeOff, row);
        Screens.tap(timeOff, row);
        Activity detail = AppDriver.followTo(timeOff, TaskRequestDetailActivity.class);
        // The pause lets the detail load the request before the more-actions icon is tapped.
        AppDriver.follow(detail, 1500);
        AppDriver.tap(detail.findViewById(R.id.imgMoreAction));
        // The cancel entry lives in the action dialog, so it is reached through the dialog that
        // contains it, not through the activity's views.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.cancelRequestView).findViewById(R.id.cancelRequestView));
        AppDriver.follow(detail, 300);
        // The exact list fixes both the wording and the order: title, question, then the dismiss
        // and confirm buttons.
        assertEquals(java.util.List.of("Cancel request", "Do you want to cancel this request?", "Cancel", "Cancel request"),
                AppDriver.visibleTexts(AppDriver.shownDialogWith(R.id.txtConfirm).getWindow().getDecorView()));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtConfirm).findViewById(R.id.txtConfirm));
        // A confirmed cancel closes the detail, so the screen finishing is the sign the request
        // was sent.
        AppDriver.followUntil(detail, a -> detail.isFinishing(), 0, 60000);
        assertEquals(true, detail.isFinishing());

        // The cancel may reach the backend after the screen closes, so the list is polled until
        // Canceled appears before the status of this one request is read.
        AppDriver.waitForStandIn(detail, () -> StandIn.get("alice.carter@acme.example", "Alice-2024", "time-off-request?pageIndex=0&pageSize=20").toString().contains("Canceled"));
        String status = null;
        // Every item is scanned; the last one with the id sets the status, which stays null if the
        // request is absent.
        for (JsonElement item : StandIn.get("alice.carter@acme.example", "Alice-2024", "time-off-request?pageIndex=0&pageSize=20").getAsJsonObject().getAsJsonArray("items"))
            if (item.getAsJsonObject().get("id").getAsString().equals("tor-1")) status = item.getAsJsonObject().get("approvalStatus").getAsString();
        assertEquals("Canceled", status);
        JsonObject vacation = StandIn.get("alice.carter@acme.example", "Alice-2024", "employee-time-off-balance").getAsJsonArray().get(0).getAsJsonObject();
        // The first balance entry is taken as vacation; after the cancel it reports 14 available
        // days and none held for approved future leave.
        assertEquals(14, vacation.get("availableDays").getAsDouble(), 0.001);
        assertEquals(0, vacation.get("approvedForFutureUseDays").getAsDouble(), 0.001);
    }

    @Test
    public void anEmployeeAsksToCancelHisLeaveThatHasStarted() {
        // Ben's vacation began yesterday: cancelling it sends a request for cancellation instead
        String row = shownStart("tor-home-1");
        Activity timeOff = Screens.openTimeOff("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.followToText(timeOff, row);
        Screens.tap(timeOff, row);
        Activity detail = AppDriver.followTo(timeOff, TaskRequestDetailActivity.class);
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.imgMoreAction).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.imgMoreAction));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.cancelRequestView).findViewById(R.id.cancelRequestView));
        AppDriver.follow(detail, 300);
        android.app.Dialog confirm = AppDriver.shownDialogWith(R.id.txtConfirm);
        java.util.List<String> texts = AppDriver.visibleTexts(confirm.getWindow().getDecorView());
        // This confirmation differs from the outright cancel: it offers a cancellation request and
        // says it goes by e-mail.
        assertTrue(texts.toString(), texts.contains("Request cancelation") && texts.contains("Your request to cancel was sent by e-mail."));
        AppDriver.tap(confirm.findViewById(R.id.txtConfirm));
        AppDriver.followUntil(detail, a -> detail.isFinishing(), 0, 60000);
        assertTrue(detail.isFinishing());

        JsonObject leave = StandIn.get("ben.ortiz@acme.example", "Ben-2024", "time-off/details/tor-home-1").getAsJsonObject();
        // Started leave is not cancelled: it keeps Approved and only the isRequestingCancel flag
        // marks the pending ask.
        assertTrue(leave.get("isRequestingCancel").getAsBoolean());
        assertEquals("Approved", leave.get("approvalStatus").getAsString());
    }
}
