/*
 * Takes a task through its detail screen. It opens the task with Screens.openTask and checks that
 * there is no Skip action. It completes the task through the Yes of the confirmation dialog, then
 * returns it to incomplete through the more-actions sheet. After each change it polls the backend
 * through StandIn until the task reads Completed or Current, so the app's server call is checked,
 * not just the screen.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;

/** An employee opens her onboarding task, completes it and takes it back to incomplete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskDetailTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openATaskAndCompleteIt() {
        Activity detail = Screens.openTask("chloe.nguyen@acme.example", "Chloe-2024", "Set up your laptop");
        assertEquals(TaskDetailActivity.class, detail.getClass());
        // The description shows once the detail has loaded, so the screen is read only after it
        // appears.
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(detail, "Install the tools from the engineering wiki."));
        assertFalse(texts.toString(), texts.contains("Skip")); // this task can't be skipped
        Screens.tap(detail, "Complete"); // the one Complete of a task that can't be skipped
        // Reading from the dialog's own decor view keeps the detail screen's texts out of the list
        // checked below.
        List<String> asked = AppDriver.visibleTexts(AppDriver.shownDialogWith(R.id.txtYes).getWindow().getDecorView());
        assertFalse(asked.toString(), asked.contains("Upload")); // the question has nothing to upload
        assertEquals(List.of("Complete task", "Mark this task as complete?", "No", "Yes"), asked); // the question, then its answers
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        // The action group hides once the task is completed, so its hiding marks the moment the
        // screen has shown the change.
        texts = AppDriver.visibleTexts(AppDriver.followUntil(detail, a -> !detail.findViewById(R.id.actionGroupView).isShown(), 0, 60000));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Completed on")));
        // Matches the raw JSON text, so the wait ends as soon as the status field reads Completed.
        AppDriver.waitForStandIn(detail, () -> StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "task/task-2").toString().contains("\"status\":\"Completed\""));
        assertEquals("Completed", StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "task/task-2").getAsJsonObject().get("status").getAsString());
        // and takes it back to incomplete through the more actions
        AppDriver.tap(detail.findViewById(R.id.imgMoreAction));
        // The more-actions sheet and the confirmation after it are both dialogs, so each is found
        // by a view it contains.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.backToIncompleteView).findViewById(R.id.backToIncompleteView));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        // The test ends once the backend shows the task as Current again.
        AppDriver.waitForStandIn(detail, () -> StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "task/task-2").toString().contains("\"status\":\"Current\""));
    }
}
