/*
 * Checks that the requester of a manager-approved time-off request can see who approved it and
 * with what comment. It goes from the time-off list, through the request's detail, to the approval
 * detail screen. The list row is found by the start date that CancelRequestTest.shownStart formats
 * from the backend's data.
 */
package drataren.workmates.timeoff;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.Screens;
import drataren.workmates.task.taskDetail.ui.ApprovalDetailActivity;
import drataren.workmates.task.taskDetail.ui.TaskRequestDetailActivity;

/** The approval details of a request its manager approved. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ApprovalStepsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theRequesterSeesWhoApprovedWithTheComment() {
        Activity timeOff = Screens.openTimeOff("chloe.nguyen@acme.example", "Chloe-2024");
        // The row is located by its formatted start date taken from the backend's own data, so the
        // test holds no fixed date.
        String row = CancelRequestTest.shownStart("tor-4");
        timeOff = AppDriver.followToText(timeOff, row);
        Screens.tap(timeOff, row);
        Activity detail = AppDriver.followTo(timeOff, TaskRequestDetailActivity.class);
        // The detail view is tapped only once shown, since it appears after the request has
        // loaded.
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.detailView).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.detailView));
        Activity steps = AppDriver.followTo(detail, ApprovalDetailActivity.class);
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(steps, "Have a good trip"));
        // The approver is matched by a substring, since the name can sit inside a longer line.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Ben")));
    }
}
