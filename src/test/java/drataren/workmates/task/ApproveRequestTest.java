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
import drataren.workmates.task.taskDetail.ui.TaskCommentActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;

/** J097: approve a time-off request from its approval task, with a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ApproveRequestTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theManagerApprovesARequestAndItsRequesterSeesItApproved() {
        // Ben asks for a day of sick leave; the request waits for his manager Alice
        JsonObject body = new JsonObject();
        body.addProperty("timeOffTypeId", "tot-sick");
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
        String id = StandIn.post("ben.ortiz@acme.example", "Ben-2024", "time-off/v2/create", body).getAsJsonObject().get("id").getAsString();

        Activity task = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Approve time off for Ben Ortiz");
        AppDriver.followUntil(task, a -> a.findViewById(R.id.txtAction).isShown(), 0, 60000);
        task.findViewById(R.id.txtAction).performClick();
        Activity request = AppDriver.followTo(task, TaskRequestDetailActivity.class);
        AppDriver.followUntil(request, a -> a.findViewById(R.id.txtActionApprove).isShown(), 0, 60000);
        assertTrue(AppDriver.visibleTexts(request).contains("Dentist"));
        request.findViewById(R.id.txtActionApprove).performClick();
        Activity comment = AppDriver.followTo(request, TaskCommentActivity.class);
        ((EditText) comment.findViewById(R.id.edtComment)).setText("Get well soon");
        Screens.tap(comment, "Submit");
        AppDriver.followUntil(comment, a -> comment.isFinishing(), 0, 60000);
        shadowOf(request).receiveResult(comment.getIntent(), Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        AppDriver.followUntil(request, a -> request.isFinishing(), 0, 60000);
        assertTrue(request.isFinishing());

        JsonObject detail = StandIn.get("ben.ortiz@acme.example", "Ben-2024", "time-off/details/" + id).getAsJsonObject();
        assertEquals("Approved", detail.get("approvalStatus").getAsString());
        assertEquals("Get well soon", detail.getAsJsonArray("approversDetails").get(0).getAsJsonObject().get("comment").getAsString());
        assertEquals("Completed", StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-" + id).getAsJsonObject().get("status").getAsString());
    }
}
