/*
 * Two approvals of time-off requests go through the task screens. Each ends with the server's
 * record being read back through StandIn. The first test creates the request through the API as
 * the requester, then approves it as his manager with a comment. The second approves a request
 * already in the data, and its step goes on from the comment to a signature. Robolectric does not
 * pass one activity's result back to the one that started it, so each finished screen's result
 * intent is handed to its caller with receiveResult, and only then does the caller finish.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.ui.SignatureActivity;
import drataren.workmates.task.taskDetail.ui.TaskCommentActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;

/** Approve a time-off request from its approval task, with a comment (and a signature where its step asks for one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ApproveRequestTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theManagerApprovesARequestAndItsRequesterSeesItApproved() {
        // Ben asks for a day of vacation; the request waits for his manager Alice
        JsonObject body = new JsonObject();
        // A one-day request: start and end are the same day, and its single date entry covers that
        // day from hour 9 to hour 17.
        body.addProperty("timeOffTypeId", "tot-vac");
        body.addProperty("startDate", "2027-01-20T00:00:00.000Z");
        body.addProperty("endDate", "2027-01-20T00:00:00.000Z");
        body.addProperty("description", "Dentist");
        JsonObject day = new JsonObject();
        day.addProperty("date", "2027-01-20T00:00:00.000Z");
        day.addProperty("selectedNumberOfDays", 1);
        day.addProperty("selectedStartHour", 9);
        day.addProperty("selectedEndHour", 17);
        JsonArray days = new JsonArray();
        days.add(day);
        body.add("dateEntries", days);
        // The returned id names both the request and its approval task, which is "task-" plus this
        // id below.
        String id = StandIn.post("ben.ortiz@acme.example", "Ben-2024", "time-off/v2/create", body).getAsJsonObject().get("id").getAsString();

        Activity task = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Approve time off for Ben Ortiz");
        // The action is tapped only once it shows, after the task has loaded its details.
        AppDriver.followUntil(task, a -> a.findViewById(R.id.txtAction).isShown(), 0, 60000);
        AppDriver.tap(task.findViewById(R.id.txtAction));
        Activity request = AppDriver.followTo(task, TaskRequestDetailActivity.class);
        AppDriver.followUntil(request, a -> a.findViewById(R.id.txtActionApprove).isShown(), 0, 60000);
        // The request's description is shown, which ties the detail screen to the request created
        // above.
        assertTrue(AppDriver.visibleTexts(request).contains("Dentist"));
        AppDriver.tap(request.findViewById(R.id.txtActionApprove));
        Activity comment = AppDriver.followTo(request, TaskCommentActivity.class);
        ((EditText) comment.findViewById(R.id.edtComment)).setText("Get well soon");
        Screens.tap(comment, "Submit");
        // Submit finishes the comment screen and leaves the comment in the result intent that is
        // forwarded next.
        AppDriver.followUntil(comment, a -> comment.isFinishing(), 0, 60000);
        // Forwarding that result is what lets the detail screen finish.
        shadowOf(request).receiveResult(comment.getIntent(), Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        AppDriver.followUntil(request, a -> request.isFinishing(), 0, 60000);
        assertTrue(request.isFinishing());

        JsonObject detail = StandIn.get("ben.ortiz@acme.example", "Ben-2024", "time-off/details/" + id).getAsJsonObject();
        // Read back as the requester, the request is now approved and carries the approver's
        // comment on its first approver entry.
        assertEquals("Approved", detail.get("approvalStatus").getAsString());
        assertEquals("Get well soon", detail.getAsJsonArray("approversDetails").get(0).getAsJsonObject().get("comment").getAsString());
        // Read as the approver, the task built from the request id is completed.
        assertEquals("Completed", StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-" + id).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void anEmployeeApprovesHisReportsSickDayWithHisSignature() {
        // sick leave is approved with a signature: the comment's Next leads to the signature screen
        Activity task = Screens.openTask("ben.ortiz@acme.example", "Ben-2024", "Approve time off for Chloe Nguyen");
        AppDriver.followUntil(task, a -> a.findViewById(R.id.txtAction).isShown(), 0, 60000);
        AppDriver.tap(task.findViewById(R.id.txtAction));
        Activity request = AppDriver.followTo(task, TaskRequestDetailActivity.class);
        AppDriver.followUntil(request, a -> a.findViewById(R.id.txtActionApprove).isShown(), 0, 60000);
        AppDriver.tap(request.findViewById(R.id.txtActionApprove));
        Activity comment = AppDriver.followTo(request, TaskCommentActivity.class);
        ((EditText) comment.findViewById(R.id.edtComment)).setText("Get well soon");
        // The button reads Next rather than Submit because this step also needs a signature.
        Screens.tap(comment, "Next");
        Activity signature = AppDriver.followTo(comment, SignatureActivity.class);
        AppDriver.tap(signature.findViewById(R.id.switchSign)); // signs with his name
        Screens.tap(signature, "Submit");
        AppDriver.followUntil(signature, a -> signature.isFinishing(), 0, 60000);
        // Results go back in reverse order: the signature goes to the comment screen, and then the
        // comment screen's result goes to the request.
        shadowOf(comment).receiveResult(signature.getIntent(), Activity.RESULT_OK, shadowOf(signature).getResultIntent());
        AppDriver.followUntil(comment, a -> comment.isFinishing(), 0, 60000);
        shadowOf(request).receiveResult(comment.getIntent(), Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        AppDriver.followUntil(request, a -> request.isFinishing(), 0, 60000);
        assertTrue(request.isFinishing());

        // The request comes from the backend's data and is read as its requester. Only its first
        // approver entry is checked.
        JsonObject approver = StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "time-off/details/tor-6").getAsJsonObject()
                .getAsJsonArray("approversDetails").get(0).getAsJsonObject();
        assertEquals("Approved", approver.get("approvalStatus").getAsString());
        assertEquals("Get well soon", approver.get("comment").getAsString());
        // Turning the switch on stores the approver's display name as the signature.
        assertEquals("Ben Ortiz", approver.get("signature").getAsString());
    }
}
