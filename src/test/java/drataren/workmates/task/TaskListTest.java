/*
 * Exercises the task list on the home screen's Task tab with two employees' data on the backend.
 * The first test covers order and the past-due mark, search, the My Tasks, Due Soon and
 * application filters, and the status spinner. Each step waits for an expected title, then reads
 * the visible texts. The second checks that another employee sees her own tasks. The third calls
 * TaskHelper.filter directly on two hand-built tasks, without screens or backend.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

/** Browse my tasks by status, filter and search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskListTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theTaskTabListsMyCurrentTasksAndFiltersAndSearchesThem() throws Exception {
        // Screens.signIn reuses the session kept in the app's process when the same employee is
        // already signed in, and signs the other one out first.
        Activity home = Screens.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.taskView));
        // Waiting for the later title ensures the whole list has loaded before its order is read.
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Sign the updated handbook"));
        // current tasks, earliest due first, the past-due one marked; not the completed one
        assertTrue(texts.toString(), texts.indexOf("Upload your tax forms") < texts.indexOf("Sign the updated handbook"));
        assertTrue(texts.contains("PAST DUE"));
        // The completed task stays out under the default status.
        assertFalse(texts.contains("Review the Q4 goals"));

        // search finds Chloe's task, which "My Tasks" then leaves out
        AppDriver.tap(home.findViewById(R.id.imgSearch));
        ((EditText) home.findViewById(R.id.edtSearch)).setText("laptop");
        // The search reaches tasks beyond the employee's own, such as the laptop task, and drops
        // the ones that do not match.
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Set up your laptop"));
        assertFalse(texts.toString(), texts.contains("Sign the updated handbook"));
        // My Tasks combines with the search and leaves nothing, so the no-result view must show.
        AppDriver.tap(home.findViewById(R.id.textFilterMyTasks));
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("Set up your laptop"), 0, 60000);
        assertTrue(home.findViewById(R.id.noResultView).isShown());
        ((EditText) home.findViewById(R.id.edtSearch)).setText("");

        // due soon: only what is due in the next days
        AppDriver.tap(home.findViewById(R.id.textFilterDueSoon));
        // Due Soon is chosen by its radio button in the dialog, and the list changes without a
        // further confirm tap.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.rdoDueSoon).findViewById(R.id.rdoDueSoon));
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Sign the updated handbook"));
        assertFalse(texts.toString(), texts.contains("Upload your tax forms"));
        AppDriver.follow(home, 500); // the filter bar lays out its new texts
        // Reset clears Due Soon, so the application filter below is tested on its own.
        AppDriver.tap(home.findViewById(R.id.textFilterReset));

        // the People application: not the benefits enrolment
        AppDriver.tap(home.findViewById(R.id.textFilterApplication));
        // Looking texts up within the dialog's decor view keeps the home screen's own texts from
        // matching.
        android.view.View applications = AppDriver.shownDialogWith(R.id.appPeopleItem).getWindow().getDecorView();
        AppDriver.tap(Screens.text(applications, "People"));
        // Tapping People only marks it, and Apply commits the choice.
        AppDriver.tap(Screens.text(applications, "Apply"));
        // The benefits task leaving is the change Apply makes, while the handbook task must
        // remain.
        texts = AppDriver.visibleTexts(AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("Complete the benefits enrolment"), 0, 60000));
        assertTrue(texts.toString(), texts.contains("Sign the updated handbook"));

        // another status
        Screens.pick(home.findViewById(R.id.spinnerTaskFilter), "Completed");
        // With the spinner on Completed the list shows the completed task and no longer the
        // current ones.
        texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Review the Q4 goals"));
        assertFalse(texts.toString(), texts.contains("Set up your laptop"));
        // The backend's own count for the same status confirms exactly one completed task for this
        // employee, matching the single row on screen.
        assertEquals(1, StandIn.get("alice.carter@acme.example", "Alice-2024", "task?taskStatus=Completed&pageIndex=0&pageSize=20")
                .getAsJsonObject().get("totalCount").getAsInt());
    }

    @Test
    public void anEmployeeHasTheTaskTabWithHerOwnTasks() {
        Activity home = Screens.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.taskView));
        // The second employee's tab holds her own tasks and none of the first employee's.
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Set up your laptop"));
        assertTrue(texts.toString(), texts.contains("Watch the security training") && !texts.contains("Sign the updated handbook"));
    }

    @Test
    public void anApplicationNarrowsTheApprovalFilterInsteadOfReplacingIt() {
        // Two tasks alike except for their type, both belonging to the People application.
        Task approval = new Task(), simple = new Task();
        approval.type = "Approval";
        simple.type = "Simple";
        approval.applicationType = simple.applicationType = ApplicationType.PEOPLE;
        // Only the Approval task comes back, so choosing the People application keeps the Simple
        // task out even though it matches that application.
        assertEquals(Arrays.asList(approval), TaskHelper.filter(Arrays.asList(approval, simple), false, false, new ImmutableSet<>(ApplicationType.PEOPLE), false, true, "Current"));
    }
}
