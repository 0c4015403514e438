/*
 * Opens the feed as one signed-in user and exercises a post's own screens and actions. These are
 * the comment screen, the list of who reacted, voting in a poll, and sharing to another app
 * through the system chooser. Each test checks what the UI shows. The poll and share tests also
 * check what the backend stores afterwards, read back through stored().
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.timeline.ui.reaction.ReactionDetailsActivity;

/** Open a post with its comments, who reacted (reacting: ReactTest), vote, share to another app. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Each test opens the feed signed in as the same user.
     */
    private static Activity feed() {
        return FeedScreen.open("alice.carter@acme.example", "Alice-2024");
    }

    /** The post as the stand-in now holds it, read as Alice. */
    private static JSONObject stored(String id) throws Exception {
        // The answer starts with a status code and a separator, which substring(4) cuts off before
        // the body is parsed. A body that is not JSON, such as the one an error returns, makes
        // this throw.
        String answer = FeedScreen.call("GET", "workmates-post/" + id, null, FeedScreen.token("alice.carter@acme.example", "Alice-2024"));
        return new JSONObject(answer.substring(4));
    }

    @Test
    public void tappingAPostOpensItWithItsComments() {
        Activity home = feed();
        AppDriver.tap(FeedScreen.card(home, "Who wants to review the onboarding guide?"));
        Activity post = AppDriver.followTo(home, CommentListActivity.class);
        androidx.recyclerview.widget.RecyclerView list = post.findViewById(R.id.recyclerCommentView);
        // Waiting for one known comment before reading the texts keeps the assertions from seeing
        // a list that has not loaded yet.
        AppDriver.followUntil(post, a -> FeedScreen.texts(list).contains("I will do the rest."), 0, 60000);
        java.util.List<String> texts = FeedScreen.texts(list);
        assertTrue(texts.contains("I can take the first half."));
        assertTrue(texts.contains("Chloe Nguyen"));
        assertTrue(texts.contains("Who wants to review the onboarding guide?"));
        // The screen offering a Post button shows commenting is enabled for this post.
        assertTrue(AppDriver.visibleTexts(post).contains("Post"));
    }

    @Test
    public void theReactionCountShowsWhoReacted() {
        Activity home = feed();
        AppDriver.tap(FeedScreen.card(home, "Release 4.2 is out. Thanks everyone who helped test it!").findViewById(R.id.reactCollectionView));
        Activity reactors = AppDriver.followTo(home, ReactionDetailsActivity.class);
        reactors = AppDriver.followToText(reactors, "Chloe Nguyen");
        assertTrue(AppDriver.visibleTexts(reactors).contains("Alice Carter"));
    }

    @Test
    public void votingInAPollCountsTheVote() throws Exception {
        Activity home = feed();
        View poll = FeedScreen.card(home, "Where should we hold the winter party?");
        // The poll's answers are children of generalView. The loop keeps the last child whose
        // visible text includes the answer, and chicago stays null if none does.
        View chicago = null;
        android.view.ViewGroup answers = poll.findViewById(R.id.generalView);
        for (int i = 0; i < answers.getChildCount(); i++)
            if (AppDriver.visibleTexts(answers.getChildAt(i)).contains("Chicago")) chicago = answers.getChildAt(i);
        AppDriver.tap(chicago);
        // Waits for any total-votes text to appear, then checks its number separately below.
        AppDriver.followUntil(home, a -> FeedScreen.texts(a).toString().contains("total votes"), 0, 60000);
        assertTrue(FeedScreen.texts(home).toString().contains("2 total votes"));
        AppDriver.waitForStandIn(home, () -> stored("feed-poll").getJSONObject("pollDetails").getJSONArray("answers").getJSONObject(1).getInt("numberOfVotes") > 0);
        JSONArray stored = stored("feed-poll").getJSONObject("pollDetails").getJSONArray("answers");
        // Answer index 1 is the one tapped. It must hold exactly one vote, marked as the signed-in
        // user's, while the feed showed 2 in total, so the other vote sits on another answer.
        assertEquals(1, stored.getJSONObject(1).getInt("numberOfVotes"));
        assertTrue(stored.getJSONObject(1).getBoolean("isLoggedInUserVoted"));
    }

    @Test
    public void shareAPostToAnotherApp() throws Exception {
        Activity home = feed();
        AppDriver.tap(FeedScreen.card(home, "Sunset from the roof terrace.").findViewById(R.id.shareView));
        android.content.Intent chooser = null;
        // Polls the started-activity queue every 50 ms for up to 60 seconds, idling the main
        // thread each round so the share tap's work can start the chooser. If nothing arrives,
        // chooser stays null and the next line fails the test.
        for (long end = System.currentTimeMillis() + 60000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            FeedScreen.idle();
            chooser = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        }
        assertEquals(android.content.Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent, whose text must end with the post's link path.
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("/posts/feed-photo"));
        // the host tells the app which app the user chose
        home.sendBroadcast(new android.content.Intent(home, drataren.workmates.shared.receiver.PostShareReceiver.class)
                .putExtra(android.content.Intent.EXTRA_CHOSEN_COMPONENT, new android.content.ComponentName("com.example.mail", "com.example.mail.Compose")));
        // Reading the shares object throws while it is still absent. The catch treats that as not
        // yet done, so the wait keeps polling.
        AppDriver.followUntil(home, a -> {
            try {
                return stored("feed-photo").getJSONObject("shares").toString().contains("com.example.mail");
            } catch (Exception e) {
                return false;
            }
        }, 0, 60000);
        JSONObject shares = stored("feed-photo").getJSONObject("shares");
        // Takes whichever entry comes first in the shares object, which identifies the new share
        // only while there is a single one.
        JSONObject share = shares.getJSONObject(shares.keys().next());
        assertEquals("com.example.mail", share.getString("appName"));
        assertEquals("emp-1", share.getString("employeeId"));
    }
}
