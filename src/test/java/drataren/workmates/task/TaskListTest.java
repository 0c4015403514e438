package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SpinnerAdapter;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.taskList.ui.TaskFilterAdapter;

/** J090: browse my tasks by status, filter and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskListTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theTaskTabListsMyCurrentTasksAndFiltersAndSearchesThem() {
        // tasks show to HR administrators on this plan
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        home.findViewById(R.id.taskView).performClick();
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Sign the updated handbook"));
        // current tasks, earliest due first, the past-due one marked; not the completed one
        assertTrue(texts.toString(), texts.indexOf("Upload your tax forms") < texts.indexOf("Sign the updated handbook"));
        assertTrue(texts.contains("PAST DUE"));
        assertFalse(texts.contains("Review the Q4 goals"));

        // search finds Chloe's task, which "My Tasks" then leaves out
        home.findViewById(R.id.imgSearch).performClick();
        ((EditText) home.findViewById(R.id.edtSearch)).setText("laptop");
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Set up your laptop"));
        assertFalse(texts.toString(), texts.contains("Sign the updated handbook"));
        home.findViewById(R.id.textFilterMyTasks).performClick();
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("Set up your laptop"), 0, 60000);
        assertTrue(home.findViewById(R.id.noResultView).isShown());
        ((EditText) home.findViewById(R.id.edtSearch)).setText("");

        // due soon: only what is due in the next days
        home.findViewById(R.id.textFilterDueSoon).performClick();
        AppDriver.shownDialogWith(R.id.rdoDueSoon).findViewById(R.id.rdoDueSoon).performClick();
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Sign the updated handbook"));
        assertFalse(texts.toString(), texts.contains("Upload your tax forms"));
        home.findViewById(R.id.textFilterReset).performClick();

        // another status
        SpinnerAdapter statuses = ((android.widget.Spinner) home.findViewById(R.id.spinnerTaskFilter)).getAdapter();
        for (int i = 0; i < statuses.getCount(); i++)
            if (((TaskFilterAdapter.TaskStatusFilter) statuses.getItem(i)).key.equals("Completed"))
                statuses.getDropDownView(i, null, new FrameLayout(home)).performClick();
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Review the Q4 goals"));
        assertFalse(texts.toString(), texts.contains("Set up your laptop"));
        assertEquals(1, StandIn.get("alice.carter@acme.example", "Alice-2024", "task?taskStatus=Completed&pageIndex=0&pageSize=20")
                .getAsJsonObject().get("totalCount").getAsInt());
    }
}
