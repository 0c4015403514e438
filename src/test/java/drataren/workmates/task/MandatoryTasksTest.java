/*
 * Drives the app under Robolectric from sign-in to the mandatory-task list, which must show the
 * code-of-conduct task. It opens that task, completes it through the confirmation dialog and
 * returns to the list. It then runs the list's refresh so the congratulations dialog appears, and
 * taps its main button, which closes the list onto Home. Each step waits through
 * AppDriver.followUntil for the screen to show the state the next step acts on. Finally StandIn
 * reads the backend's own records: the congratulation flag and the task's status.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;
import drataren.workmates.task.taskList.ui.MandatoryTaskActivity;

/** An employee with a mandatory task finishes it before using the app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MandatoryTasksTest {
    /**
     * A class rule, so JUnit applies it once around the whole class rather than around each test.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void graceCompletesHerMandatoryTaskThenEntersTheApp() throws Exception {
        Activity home = AppDriver.signIn("grace.lind@acme.example", "Grace-2024");
        // Waits for both the list's class and the task's title, because the list fills in after
        // loading and checking the class alone would act on an empty screen.
        Activity mandatory = AppDriver.followUntil(home, a -> a instanceof MandatoryTaskActivity && AppDriver.visibleTexts(a).contains("Read the code of conduct"), 0, 60000);
        // The visible texts serve as the failure message, so a failure shows what the screen held
        // in place of the task.
        assertFalse(AppDriver.visibleTexts(mandatory).toString(), AppDriver.visibleTexts(mandatory).contains("You have no mandatory tasks."));
        // Climbs from the title's text view to the enclosing R.id.rootView, so the tap lands on
        // the row that holds the title.
        View row = Screens.text(mandatory.getWindow().getDecorView(), "Read the code of conduct");
        while (row.getId() != R.id.rootView) row = (View) row.getParent();
        AppDriver.tap(row);
        Activity detail = AppDriver.followTo(mandatory, TaskDetailActivity.class);
        // The Complete action is only shown once the detail has loaded, so the tap waits for it.
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.txtComplete).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.txtComplete));
        // The Yes is found through the dialog that holds it, since the confirmation is a separate
        // window from the detail screen.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        // Complete hiding again marks that the screen has taken in the completion, and only then
        // is the detail closed to go back to the list.
        AppDriver.followUntil(detail, a -> !a.findViewById(R.id.txtComplete).isShown(), 0, 60000);
        detail.finish();

        // back on the list the user pulls to refresh; all done, the congratulations lead on
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // SwipeRefreshLayout keeps its refresh listener in the private mListener field, and
        // calling onRefresh on it runs the same refresh a pull would, without faking the gesture.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(mandatory.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        // The congratulations dialog is recognised by the btnMain view it contains.
        AppDriver.followUntil(mandatory, a -> AppDriver.shownDialogWith(R.id.btnMain) != null, 0, 60000);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnMain).findViewById(R.id.btnMain));
        // isFinishing turns true once finish has been called on the list, which is the effect of
        // the main button.
        AppDriver.followUntil(mandatory, a -> mandatory.isFinishing(), 0, 60000);
        assertTrue(mandatory.isFinishing());
        // the list closes onto Home, which the sign-in opened under it
        assertTrue("under the closed list: " + home.getLocalClassName() + (home.isFinishing() ? ", closed" : ""), home instanceof HomeActivity && !home.isFinishing());
        // The flag reaches the backend asynchronously, so this polls it through StandIn until it
        // reads true before the asserts below.
        AppDriver.waitForStandIn(mandatory, () -> StandIn.get("grace.lind@acme.example", "Grace-2024", "employee/system-visibility/has-displayed-mandatory-tasks-congrat").toString().equals("true"));
        assertEquals("true", StandIn.get("grace.lind@acme.example", "Grace-2024", "employee/system-visibility/has-displayed-mandatory-tasks-congrat").toString());
        assertEquals("Completed", StandIn.get("grace.lind@acme.example", "Grace-2024", "task/task-mandatory-1").getAsJsonObject().get("status").getAsString());
    }
}
