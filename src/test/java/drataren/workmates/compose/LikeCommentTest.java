/*
 * Likes a seeded comment from its comment screen. The test checks the like twice: once in the
 * backend's stored data and once in the count the comment row shows. It then opens the list of
 * likers from the same row. The helper likedBy reads the stored comments directly, so each wait
 * can check the server side and the screen together.
 */
package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity;

/** Like a comment, then see who liked it. */
@RunWith(RobolectricTestRunner.class)
public class LikeCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void likeACommentThenSeeWhoLikedIt() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        String comment = "Release notes are on the wiki.";
        Activity comments = ComposeSteps.openComments(home, "Release 4.2 is out. Thanks everyone who helped test it!");
        AppDriver.followUntil(comments, a -> ComposeSteps.commentRow(a, comment) != null, 0, 60000);

        AppDriver.tap(ComposeSteps.commentRow(comments, comment).findViewById(R.id.likeContainer));
        // Both sides must agree before the test goes on: the server holds exactly one liker, and
        // the row shows the count "1".
        AppDriver.followUntil(comments, a -> likedBy(comment).size() == 1
                && AppDriver.visibleTexts(ComposeSteps.commentRow(a, comment)).contains("1"), 0, 60000);
        // The JSON array is compared as text, so both the order and the quoting of the ids count;
        // a second like would make the string differ.
        assertEquals("[\"emp-1\"]", likedBy(comment).toString());
        View row = ComposeSteps.commentRow(comments, comment);
        assertTrue(AppDriver.visibleTexts(row).toString(), AppDriver.visibleTexts(row).contains("1"));

        // Here the tap goes to likeView, not likeContainer: likeContainer toggles the like, while
        // likeView opens the likers screen.
        AppDriver.tap(row.findViewById(R.id.likeView));
        Activity likers = ComposeSteps.to(comments, LikeDetailsActivity.class);
        AppDriver.followUntil(likers, a -> AppDriver.visibleTexts(a).contains("Alice Carter"), 0, 30000);
        assertTrue(AppDriver.visibleTexts(likers).contains("Alice Carter"));
    }

    /** Who the stand-in holds as liking the comment with this text. */
    private static JsonArray likedBy(String text) {
        // The search returns the first comment whose content matches exactly, so a second comment
        // with the same text is never looked at. The method returns null when no comment matches.
        for (JsonElement item : BackendRule.server().getData().get("comments").getAsJsonArray()) {
            JsonObject stored = item.getAsJsonObject();
            if (text.equals(stored.get("content").getAsString())) return stored.getAsJsonArray("likedBy");
        }
        return null;
    }
}
