/*
 * Signs Alice in, opens the drawer and taps the swipe layout of the first row. It then checks that
 * CommentListActivity opens with extras mentioning post-1, and waits until the backend marks
 * ntf-01 read while ntf-02 stays unread. read is also used by MarkAllReadTest: it scans the
 * backend's notifications array for an id and returns its isRead flag.
 */
package drataren.workmates.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.comment.ui.CommentListActivity;

/** Open an in-app notification: it is read in the stand-in and its post opens. */
@RunWith(RobolectricTestRunner.class)
public class OpenNotificationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void tappingANotificationOpensItsPostAndMarksItRead() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppDriver.followUntil(home, a -> list.getAdapter().getItemCount() >= 20, 0, 60000);
        // the newest: Ben reacted to Alice's post-1, not read yet
        AppDriver.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipeLayout));
        Activity post = AppDriver.followTo(home, CommentListActivity.class);
        assertEquals(CommentListActivity.class, post.getClass());
        // The failure message shows the extras.
        assertTrue(post.getIntent().getExtras().toString(), post.getIntent().getExtras().toString().contains("post-1"));
        // The read mark reaches the backend asynchronously.
        AppDriver.followUntil(post, a -> read("ntf-01"), 0, 60000);
        assertTrue(read("ntf-01"));
        assertTrue(!read("ntf-02"));
    }

    /**
     * Linear search over the notifications; a missing id throws an AssertionError carrying the id
     * instead of returning false.
     */
    static boolean read(String id) {
        for (JsonElement item : BackendRule.server().getData().get("notifications").getAsJsonArray())
            if (((JsonObject) item).get("id").getAsString().equals(id)) return ((JsonObject) item).get("isRead").getAsBoolean();
        throw new AssertionError(id);
    }
}
