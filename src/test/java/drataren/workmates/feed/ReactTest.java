package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J029 react to a post and take the reaction back, right after a first sign-in: a class of its own, so a new JVM
 *  with no saved session (the picker of a long press on Like had no reactions until the app started again). */
@RunWith(RobolectricTestRunner.class)
public class ReactTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The post as the stand-in now holds it, read as Alice. */
    private static JSONObject stored(String id) throws Exception {
        String answer = FeedScreen.call("GET", "workmates-post/" + id, null, FeedScreen.token("alice.carter@acme.example", "Alice-2024"));
        return new JSONObject(answer.substring(4));
    }

    @Test
    public void pickAReactionThenTakeItBack() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        String text = "Closed the Northwind deal today.";
        View like = FeedScreen.card(home, text).findViewById(R.id.likeView);
        AppDriver.press(like);
        ViewGroup picker = FeedScreen.card(home, text).findViewById(R.id.reactionView);
        AppDriver.followUntil(home, a -> picker.isShown(), 0, 60000);
        assertEquals(7, picker.getChildCount());
        // the finger slides onto the second reaction (Love) and lifts
        View love = picker.getChildAt(1);
        float x = (love.getLeft() + love.getRight()) / 2f;
        long now = SystemClock.uptimeMillis();
        like.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 0, 0));
        like.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 0, 0));
        AppDriver.waitForStandIn(home, () -> stored("post-4").getJSONArray("assignedReactions").length() > 0);
        JSONObject reaction = stored("post-4").getJSONArray("assignedReactions").getJSONObject(0);
        assertEquals("Love", reaction.getString("reactionType"));
        assertTrue(reaction.getBoolean("isReactedByLoggedInUser"));
        AppDriver.followUntil(home, a -> FeedScreen.card(a, text).findViewById(R.id.txtReactCount).isShown(), 0, 60000);
        assertEquals("1", ((android.widget.TextView) FeedScreen.card(home, text).findViewById(R.id.txtReactCount)).getText().toString());

        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.likeView));
        AppDriver.followUntil(home, a -> !FeedScreen.card(a, text).findViewById(R.id.txtReactCount).isShown(), 0, 60000);
        AppDriver.waitForStandIn(home, () -> stored("post-4").getInt("totalReactionCount") == 0);
        assertEquals(0, stored("post-4").getInt("totalReactionCount"));
    }
}
