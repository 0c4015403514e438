/*
 * Drives FCMService directly, with both pushes going to one service instance. After Alice signs
 * in, a token passed to onNewToken must show up in the backend's device list for emp-1. With the
 * process then reported as cached, a join-request push must post one notification. Its ticker is
 * the alert, and its content intent names GcmActivity, which leads to MemberRequestActivity for
 * grp-eng. A later comment push, sent while the app's screens are open, must target
 * CommentDetailActivity with post-1 and cmt-9 in its extras.
 */
package drataren.workmates.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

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
import drataren.workmates.account.business.FCMService;
import drataren.workmates.shared.infrastructure.framework.GcmActivity;

/** Push notifications open their screen; the device token reaches the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aPushShowsANotificationThatOpensItsScreen() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        FCMService service = Robolectric.setupService(FCMService.class);
        // the host hands a refreshed token: the app registers it with the stand-in
        service.onNewToken("fcm-token-refreshed");
        // Registration reaches the backend asynchronously, so devices() is polled.
        AppDriver.followUntil(home, a -> devices().contains("fcm-token-refreshed"), 0, 60000);
        assertTrue(devices().toString(), devices().contains("fcm-token-refreshed"));

        // the app goes to the background, then the host hands the backend's push about a join request
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Robolectric's shadow returns this list as the running processes, with the app's process
        // marked cached.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        service.onMessageReceived(new RemoteMessage.Builder("workmates@push").addData("alert", "Chloe asked to join Engineering")
                .addData("custom", "{\"a\": {\"groupId\": \"grp-eng\", \"action\": \"RequestToJoin\"}}").build());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // onNewToken posted no notification, so the join request's is the only one.
        assertEquals(1, shown.size());
        // The "alert" data value becomes the ticker text.
        assertEquals("Chloe asked to join Engineering", shown.get(0).tickerText.toString());
        // tapping it starts GcmActivity, which goes through the start chain to the channel's join requests
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The tap opens GcmActivity, not the final screen.
        assertEquals(GcmActivity.class.getName(), tapped.getComponent().getClassName());
        Activity opened = AppDriver.followTo(AppDriver.start(GcmActivity.class, tapped, 0),
                drataren.workmates.group.ui.MemberRequestActivity.class);
        // The "$groupId" extra carries the groupId from the push's custom payload.
        assertEquals("grp-eng", opened.getIntent().getStringExtra("$groupId"));

        // with a screen of the app at hand, a comment's push opens the comment itself
        service.onMessageReceived(new RemoteMessage.Builder("workmates@push").addData("alert", "Ben commented on your post")
                .addData("custom", "{\"a\": {\"postId\": \"post-1\", \"commentId\": \"cmt-9\", \"type\": \"Comment\"}}").build());
        // Notifications from this test accumulate, so the last entry in the list is taken as the
        // comment's.
        shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent comment = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        assertEquals(drataren.workmates.social.comment.ui.CommentDetailActivity.class.getName(), comment.getComponent().getClassName());
        String extras = comment.getExtras().toString();
        // Both ids are checked against the extras' string form.
        assertTrue(extras, extras.contains("post-1") && extras.contains("cmt-9"));
    }

    /**
     * emp-1 is Alice's employee id; the device list is turned into a string so the token can be
     * found with contains.
     */
    private static String devices() {
        return BackendRule.server().getData().devicesOf("emp-1").toString();
    }
}
