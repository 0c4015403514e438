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

/** J091: open a task and complete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskDetailTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openATaskAndCompleteIt() {
        Activity detail = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Sign the updated handbook");
        assertEquals(TaskDetailActivity.class, detail.getClass());
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(detail, "Read the 2027 employee handbook and sign it."));
        assertTrue(texts.toString(), texts.contains("Skip"));
        detail.findViewById(R.id.txtActionComplete).performClick();
        AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes).performClick();
        texts = AppDriver.visibleTexts(AppDriver.followUntil(detail, a -> !detail.findViewById(R.id.actionGroupView).isShown(), 0, 60000));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Completed on")));
        AppDriver.waitForStandIn(detail, () -> StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-1").toString().contains("\"status\":\"Completed\""));
        assertEquals("Completed", StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-1").getAsJsonObject().get("status").getAsString());
    }
}
