/*
 * Opens one comment in two ways. From the drawer: Alice taps the clickable container of the row
 * that starts with "Chloe Nguyen commented". This leads to CommentDetailActivity, where the
 * comment text and a like count of "1" are checked. From a push: the app's process is reported as
 * cached and FCMService gets a comment payload. The content intent of the single posted
 * notification is started, and it must lead to CommentDetailActivity showing Ben's comment. The
 * helper activity turns an intent's component into a class to launch, and row searches the view
 * tree for the tap target.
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
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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
import drataren.workmates.social.comment.ui.CommentDetailActivity;

/** Open one comment, from the bell's drawer and from a push. */
@RunWith(RobolectricTestRunner.class)
public class OpenCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aCommentOpensFromTheDrawerRowAndFromAPush() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // row returns null until the matching row is laid out and shown, hence the polling.
        AppDriver.followUntil(home, a -> row(list, "Chloe Nguyen commented") != null, 0, 60000);
        AppDriver.tap(row(list, "Chloe Nguyen commented"));
        Activity comment = AppDriver.followToText(AppDriver.followTo(home, CommentDetailActivity.class), "Good to know, I will move my meetings.");
        assertTrue(AppDriver.visibleTexts(comment).toString(), AppDriver.visibleTexts(comment).contains("Good to know, I will move my meetings."));
        // Only checks that some visible text equals "1".
        assertTrue(AppDriver.visibleTexts(comment).contains("1")); // Ben liked it

        // the app goes to the background; the host hands the backend's push about Ben's comment, and a tap on it opens the comment
        Context context = RuntimeEnvironment.getApplication();
        // The process list given to the shadow ActivityManager holds just this one entry for the
        // app's package.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        // IMPORTANCE_CACHED marks the process as not in the foreground.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // The "custom" JSON's "a" object carries the postId, the commentId and type "Comment" that
        // pick the screen.
        Robolectric.setupService(FCMService.class).onMessageReceived(new RemoteMessage.Builder("workmates@push").addData("alert", "Ben commented on your post")
                .addData("custom", "{\"a\": {\"postId\": \"post-1\", \"commentId\": \"cmt-9\", \"type\": \"Comment\"}}").build());
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // No notification was posted earlier in this test, so exactly one is expected.
        assertEquals(1, shown.size());
        // getSavedIntent returns the intent wrapped in the notification's PendingIntent.
        Intent tapped = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        // The intent is started with the activity class it names, and then followed to the comment
        // screen.
        Activity pushed = AppDriver.followToText(AppDriver.followTo(AppDriver.start(activity(tapped), tapped, 0), CommentDetailActivity.class), "Thanks for the heads-up.");
        assertTrue(AppDriver.visibleTexts(pushed).toString(), AppDriver.visibleTexts(pushed).contains("Thanks for the heads-up."));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activity(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The control a finger on the list's text (the first that starts with the given one) touches: its nearest clickable container. */
    private static View row(View view, String text) {
        // Hidden views, and everything below them, never match.
        if (!view.isShown()) return null;
        // Matches by prefix, so "Chloe Nguyen commented" finds the row whatever text follows.
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().startsWith(text)) {
            while (!view.isClickable()) view = (View) view.getParent();
            // At this point view is the nearest clickable ancestor of the matching text, or the
            // text itself if it is clickable.
            return view;
        }
        // Depth-first search in child order; the first match found is returned.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = row(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
