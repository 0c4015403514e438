/*
 * Re-shares another user's post from its card menu, once as a new feed post and once as kudos
 * through the badge and message screens. menuItem opens the card's menu and taps one entry. Each
 * test then checks the feed and the backend's posts data through storedPost. storedPost reads that
 * data directly from the server object rather than over the API, including the link back to the
 * shared post.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosActivity;
import drataren.workmates.kudos.ui.GiveKudosBadgeActivity;
import drataren.workmates.kudos.ui.KudosBadgeItemView;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

/** Re-share a co-worker's post to the feed, or as kudos to its author. */
@RunWith(RobolectricTestRunner.class)
public class ReshareTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Taps one entry of the menu dialog just opened. The looper is idled first so the dialog
     * exists before it is looked up.
     */
    private static void menuItem(Activity home, String text, int item) {
        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.imgAction));
        FeedScreen.idle();
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(item));
    }

    /**
     * Scans the server's posts array for a post whose content equals the text exactly. Comparing
     * as JSON values means a post without content never matches. Returns the first match, or null.
     */
    private static JsonObject storedPost(String content) {
        for (JsonElement element : BackendRule.server().getData().get("posts").getAsJsonArray())
            if (new com.google.gson.JsonPrimitive(content).equals(element.getAsJsonObject().get("content")))
                return element.getAsJsonObject();
        return null;
    }

    @Test
    public void shareAPostToTheFeed() {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        menuItem(home, "Who wants to review the onboarding guide?", R.id.sharePostView);
        Activity share = AppDriver.followTo(home, CreatePostActivity.class);
        // The composer's text box may not exist yet when the activity opens, so the test waits for
        // it.
        AppDriver.followUntil(share, a -> editor(a.getWindow().getDecorView()) != null, 0, 60000);
        editor(share.getWindow().getDecorView()).setText("Worth a look, everyone.");
        drataren.workmates.compose.ComposeSteps.postTo(share, "Acme Robotics");
        AppDriver.tap(share.findViewById(R.id.txtPost));
        assertTrue(FeedScreen.waitFor(home, "Worth a look, everyone."));
        // The feed may show the post before the server data holds it, so the data is polled first.
        AppDriver.waitForStandIn(home, () -> storedPost("Worth a look, everyone.") != null);
        JsonObject post = storedPost("Worth a look, everyone.");
        assertEquals("emp-1", post.get("authorId").getAsString());
        // The new post belongs to the signed-in user and carries the id of the post it shares.
        assertEquals("feed-comments", post.getAsJsonObject("sharedPost").get("id").getAsString());
    }

    @Test
    public void shareAPostAsKudos() {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        menuItem(home, "Who wants to review the onboarding guide?", R.id.shareKudosView);
        Activity badges = AppDriver.followToText(AppDriver.followTo(home, GiveKudosBadgeActivity.class), "Star");
        View badge = drataren.workmates.wallet.WalletScreens.viewWithText(badges.getWindow().getDecorView(), "Star");
        while (!(badge instanceof KudosBadgeItemView)) badge = (View) badge.getParent();
        AppDriver.tap(badge);
        Activity give = AppDriver.followTo(badges, GiveKudosActivity.class);
        ((EditText) give.findViewById(R.id.edtKudosMessage)).setText("Thanks for starting the review");
        AppDriver.tap(give.findViewById(R.id.btnGiveKudos));
        // Robolectric does not hand activity results back on its own, so the kudos screen's result
        // is delivered to the badge screen by hand, which then finishes.
        shadowOf(badges).receiveResult(give.getIntent(), Activity.RESULT_OK, shadowOf(give).getResultIntent());
        assertTrue(badges.isFinishing());
        assertTrue(FeedScreen.waitFor(home, "Thanks for starting the review"));
        JsonObject post = storedPost("Thanks for starting the review");
        assertEquals("badge-star", post.getAsJsonObject("badge").get("id").getAsString());
        // The kudos goes to the shared post's author. The stored post records the chosen badge and
        // the shared post.
        assertEquals("emp-2", post.getAsJsonArray("givenToEmployeeIds").get(0).getAsString());
        assertEquals("feed-comments", post.getAsJsonObject("sharedPost").get("id").getAsString());
    }

    /** The composer's own text box (the shared post's preview has a text of the same id). */
    private static EditText editor(View view) {
        // Requiring an EditText, not just the id, skips the preview's view with the same id. The
        // search goes depth-first and returns null when nothing matches.
        if (view instanceof EditText && view.getId() == R.id.txtMain) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = editor(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
