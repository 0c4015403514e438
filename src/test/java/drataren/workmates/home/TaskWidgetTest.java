/*
 * Holds two tests of the home task widget. The first checks the open, past-due and due-soon
 * counts, then taps due-soon and expects the Task tab with only due-soon tasks. The second checks
 * that an employee who is not an HR admin sees the approval count he owes as a manager, and that
 * tapping it opens the Task tab with that approval.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** My open tasks on the home widget, and its jump to the Task tab's due-soon tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskWidgetTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void taskWidgetCountsMyTasksAndOpensTheDueSoonOnes() {
        Activity home = drataren.workmates.task.Screens.signIn("alice.carter@acme.example", "Alice-2024");
        TextView incomplete = home.findViewById(R.id.txtIncompleteCount);
        // Any text in the count means the widget has been filled, so the other counts are read
        // only after this wait.
        AppDriver.followUntil(home, a -> incomplete.getText().length() > 0, 0, 60000);
        // Alice's open tasks: one past due, one due within six days, five in all
        assertEquals("5", incomplete.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtPassDueCount)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtDueSoonCount)).getText().toString());
        AppDriver.tap(home.findViewById(R.id.dueSoonTasksView));
        // Waiting for a due-soon task's title shows that the filtered list has loaded; the assert
        // below checks that tasks outside that filter are absent.
        List<String> texts = HomeSteps.waitForTexts(home, "Sign the updated handbook");
        assertEquals(R.id.taskView, ((drataren.workmates.home.ui.BottomBarView) home.findViewById(R.id.bottomBarView)).getSelectedItemId());
        assertTrue(texts.toString(), !texts.contains("Upload your tax forms") && !texts.contains("Order a new badge for David"));
    }

    @Test
    public void anEmployeeSeesTheApprovalsHeOwesAsAManager() {
        // Ben, no HR admin, has his report Chloe's time-off request to approve
        Activity home = drataren.workmates.task.Screens.signIn("ben.ortiz@acme.example", "Ben-2024");
        TextView approvals = home.findViewById(R.id.txtApprovalCount);
        AppDriver.followUntil(home, a -> approvals.getText().length() > 0, 0, 60000);
        assertEquals("1", approvals.getText().toString());
        // Both counts are 1 because the only approval owed is a time-off request.
        assertEquals("1", ((TextView) home.findViewById(R.id.timeoffPendingTasks)).getText().toString());
        AppDriver.tap(home.findViewById(R.id.approvalTasksView));
        List<String> texts = HomeSteps.waitForTexts(home, "Approve time off for Chloe Nguyen");
        assertEquals(R.id.taskView, ((drataren.workmates.home.ui.BottomBarView) home.findViewById(R.id.bottomBarView)).getSelectedItemId());
        // A task that is not among his approvals must not appear in the approvals list.
        assertTrue(texts.toString(), !texts.contains("Order a new badge for David"));
    }
}
