package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;

/** React to a post and take the reaction back, right after a first sign-in: a class of its own, so a new JVM
 *  with no saved session (the picker of a long press on Like had no reactions until the app started again). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first sign-in first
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
        slide(home, FeedScreen.card(home, text), 3); // the fourth reaction, Bravo
        AppDriver.waitForStandIn(home, () -> stored("post-4").getJSONArray("assignedReactions").length() > 0);
        JSONObject reaction = stored("post-4").getJSONArray("assignedReactions").getJSONObject(0);
        assertEquals("Bravo", reaction.getString("reactionType"));
        assertTrue(reaction.getBoolean("isReactedByLoggedInUser"));
        AppDriver.followUntil(home, a -> FeedScreen.card(a, text).findViewById(R.id.txtReactCount).isShown(), 0, 60000);
        assertEquals("1", ((android.widget.TextView) FeedScreen.card(home, text).findViewById(R.id.txtReactCount)).getText().toString());

        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.likeView));
        AppDriver.followUntil(home, a -> !FeedScreen.card(a, text).findViewById(R.id.txtReactCount).isShown(), 0, 60000);
        AppDriver.waitForStandIn(home, () -> stored("post-4").getInt("totalReactionCount") == 0);
        assertEquals(0, stored("post-4").getInt("totalReactionCount"));

        // a card that shows its counts (Alice's Bravo on Ben's kudos): Love slid onto
        String kudos = "For chasing down the crash before the release.";
        slide(home, FeedScreen.card(home, kudos), 1);
        AppDriver.waitForStandIn(home, () -> "Love".equals(mine("post-5")));
        assertEquals("Love", mine("post-5"));

        // the same slide on the author's posts (People › profile › Posts), onto the last reaction, Go Team
        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.imgMain));
        Activity profile = AppDriver.followTo(home, PeopleDetailActivity.class);
        AppDriver.tap(profile.findViewById(R.id.indicatorPost));
        slide(profile, FeedScreen.card(profile, text), 6);
        AppDriver.waitForStandIn(profile, () -> stored("post-4").getInt("totalReactionCount") > 0);
        assertEquals("GoTeam", stored("post-4").getJSONArray("assignedReactions").getJSONObject(0).getString("reactionType"));
    }

    /** Under a person's profile (People › Ben Ortiz › Posts, a list inside the profile's ScrollView): a slide
     *  on one card, then a second on another, each stores the reaction slid onto. */
    @Test
    public void slideTwiceOnAPersonsPosts() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.peopleView));
        AppDriver.followUntil(home, a -> row(a.getWindow().getDecorView(), "Ben Ortiz") != null, 0, 60000);
        AppDriver.tap(row(home.getWindow().getDecorView(), "Ben Ortiz"));
        Activity ben = AppDriver.followTo(home, PeopleDetailActivity.class);
        AppDriver.tap(ben.findViewById(R.id.indicatorPost));
        slide(ben, FeedScreen.card(ben, "Release 4.2 is out. Thanks everyone who helped test it!"), 2);
        AppDriver.waitForStandIn(ben, () -> "Happy".equals(mine("post-2")));
        slide(ben, FeedScreen.card(ben, "For chasing down the crash before the release."), 4);
        AppDriver.waitForStandIn(ben, () -> "Excited".equals(mine("post-5")));
        assertEquals("Excited", mine("post-5"));
    }

    /** Alice's reaction to the post as the stand-in now holds it, or null. */
    private static String mine(String id) throws Exception {
        JSONArray reactions = stored(id).getJSONArray("assignedReactions");
        for (int i = 0; i < reactions.length(); i++)
            if (reactions.getJSONObject(i).getBoolean("isReactedByLoggedInUser")) return reactions.getJSONObject(i).getString("reactionType");
        return null;
    }

    /** The shown list row under the view that shows the text, or null. */
    private static View row(View view, String text) {
        if (view.getParent() instanceof RecyclerView && AppDriver.visibleTexts(view).contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = row(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** A finger held on the card's Like through the window, then slid up onto the picker's reaction and lifted:
     *  the picker shows only once Like is held. */
    private static void slide(Activity activity, View card, int reaction) {
        View like = card.findViewById(R.id.likeView);
        ViewGroup picker = card.findViewById(R.id.reactionView);
        assertFalse("the reactions show before Like is held", picker.isShown());
        like.requestRectangleOnScreen(new android.graphics.Rect(0, 0, like.getWidth(), like.getHeight()), true); // scrolled into sight first
        shadowOf(Looper.getMainLooper()).idle();
        int[] from = new int[2], to = new int[2];
        like.getLocationInWindow(from);
        float x = from[0] + like.getWidth() / 2f, y = from[1] + like.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(like, down, MotionEvent.ACTION_DOWN, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        AppDriver.followUntil(activity, a -> picker.isShown(), 0, 60000);
        assertEquals(7, picker.getChildCount());
        View target = picker.getChildAt(reaction);
        target.getLocationInWindow(to);
        float toX = to[0] + target.getWidth() / 2f, toY = to[1] + target.getHeight() / 2f;
        for (int i = 1; i <= 5; i++)
            touch(like, down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 5, y + (toY - y) * i / 5);
        touch(like, down, MotionEvent.ACTION_MOVE, toX, toY); // the finger rests on it a moment
        touch(like, down, MotionEvent.ACTION_UP, toX, toY);
    }

    /** One of a finger's events, as the window hands it on (at window coordinates). */
    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}
