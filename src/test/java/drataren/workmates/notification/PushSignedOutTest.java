/*
 * Signs Chloe in, opens the More view and taps log out. It confirms with the dialog's positive
 * button and waits for IntroductionActivity. The process is then reported as cached, the same
 * setup under which the other push tests see a notification posted. FCMService gets a comment
 * push, and the test asserts that no notification was posted.
 */
package drataren.workmates.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import com.google.firebase.messaging.RemoteMessage;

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
import drataren.workmates.introduction.ui.IntroductionActivity;

/** Once signed out, a push that still arrives shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class PushSignedOutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aPushAfterSignOutIsNotShown() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        // The log-out view may not exist or show until the More view has opened, so it is
        // null-checked inside the wait.
        AppDriver.followUntil(home, a -> a.findViewById(R.id.logOutView) != null && a.findViewById(R.id.logOutView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.logOutView));
        // getLatestDialog gives the confirmation dialog just shown; the androidx AlertDialog cast
        // is needed to reach its positive button.
        AppDriver.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
        // Reaching IntroductionActivity marks the sign-out as finished before the push arrives.
        AppDriver.followTo(home, IntroductionActivity.class);
        // the app in the background, where a push is shown to a signed-in user
        Context context = RuntimeEnvironment.getApplication();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // The process list holds only the app's package, marked cached, as in the tests where the
        // push is shown.
        shadowOf((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(java.util.List.of(process));
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("workmates@push")
                .addData("alert", "Ben commented on your post")
                .addData("custom", "{\"a\": {\"postId\": \"post-1\", \"commentId\": \"cmt-9\", \"type\": \"Comment\"}}").build());
        // Zero notifications posted means the push was dropped for the signed-out user.
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
    }
}
