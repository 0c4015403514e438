/*
 * Simulates a push about a task reassigned away from the signed-in employee. It marks the app's
 * process as cached, the background state, delivers a RemoteMessage to FCMService, and starts the
 * task detail from the intent saved in the latest notification. It then checks the information
 * dialog that appears: message above action, enough contrast against the dialog's own background,
 * its exact texts, and that the action finishes the screen.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.task.taskDetail.ui.TaskDetailActivity;

/** A task that is no longer the user's, opened from its push: its screen says so, and its action leads back. */
@RunWith(RobolectricTestRunner.class)
public class TaskNoLongerYoursTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aTaskNoLongerHersSaysSo() {
        AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        // the app goes to the background; the host hands a push about task-1, now Alice's alone
        Context context = RuntimeEnvironment.getApplication();
        // The ActivityManager shadow then reports this single process, so anything reading the
        // running processes sees the app in the background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // setupService creates the service through its lifecycle; the custom data carries the task
        // id as JSON, which is how the push names the task.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("workmates@push")
                .addData("alert", "Sign the updated handbook").addData("custom", "{\"a\": {\"taskId\": \"task-1\"}}").build());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Starting the detail from the content intent's saved Intent opens it as a tap on the
        // notification would; the last notification in the list is the newest.
        Activity task = AppDriver.start(TaskDetailActivity.class, shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent(), 0);
        // Waits for the information dialog, found by the message view it holds.
        AppDriver.followUntil(task, a -> AppDriver.shownDialogWith(R.id.txtInformationMsg) != null, 0, 60000);
        android.app.Dialog told = AppDriver.shownDialogWith(R.id.txtInformationMsg);
        // the message reads first, its action under it
        int[] message = new int[2], action = new int[2];
        // getLocationOnScreen fills an array of x then y, so comparing index 1 checks which of the
        // two sits higher.
        told.findViewById(R.id.txtInformationMsg).getLocationOnScreen(message);
        told.findViewById(R.id.txtAction).getLocationOnScreen(action);
        assertTrue("the message at y " + message[1] + " stands under its action at y " + action[1], message[1] < action[1]);
        // its words read on the dialog's own background, not on the dimmed screen behind its clear window
        Drawable behind = ((View) told.findViewById(R.id.txtInformationMsg).getParent()).getBackground();
        // 4.5 is the WCAG minimum contrast ratio for normal text, and the comparison requires the
        // message's parent to have a plain ColorDrawable background.
        assertTrue("the message stands on " + behind, behind instanceof ColorDrawable && ColorUtils.calculateContrast(
                ((TextView) told.findViewById(R.id.txtInformationMsg)).getCurrentTextColor(), ((ColorDrawable) behind).getColor()) >= 4.5);
        // Exactly two texts, in order, taken from string resources so the check holds in any
        // language.
        assertEquals(List.of(task.getString(R.string.task_no_longer_yours), task.getString(R.string.back_to_tasks)),
                AppDriver.visibleTexts(told.getWindow().getDecorView()));
        AppDriver.tap(told.findViewById(R.id.txtAction));
        // The action finishes the detail screen, leading back to the tasks.
        assertTrue(task.isFinishing());
    }
}
