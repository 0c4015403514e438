package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.timeline.ui.reaction.LikeDetailsActivity;

/** J061: like a comment, then see who liked it. */
@RunWith(RobolectricTestRunner.class)
public class LikeCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void likeACommentThenSeeWhoLikedIt() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.postAndOpenComments(home, "Pizza in the kitchen");
        ComposeSteps.comment(comments, "On my way");

        ComposeSteps.commentRow(comments, "On my way").findViewById(R.id.likeContainer).performClick();
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("On my way").get("likeCount").getAsInt() == 1, 0, 60000);
        JsonObject stored = ComposeSteps.storedComment("On my way");
        assertEquals(1, stored.get("likeCount").getAsInt());

        // back on the feed and in again: the comment shows its like
        comments.finish();
        ComposeSteps.feedRow(home, "Pizza in the kitchen").findViewById(R.id.commentView).performClick();
        comments = ComposeSteps.to(home, drataren.workmates.social.comment.ui.CommentListActivity.class);
        AppDriver.followUntil(comments, a -> ComposeSteps.commentRow(a, "On my way") != null
                && AppDriver.visibleTexts(ComposeSteps.commentRow(a, "On my way")).contains("1"), 0, 30000);
        View row = ComposeSteps.commentRow(comments, "On my way");
        assertTrue(AppDriver.visibleTexts(row).contains("1"));
        row.findViewById(R.id.likeView).performClick();
        Activity likers = ComposeSteps.to(comments, LikeDetailsActivity.class);
        AppDriver.followUntil(likers, a -> AppDriver.visibleTexts(a).contains("Alice Carter"), 0, 30000);
        assertTrue(AppDriver.visibleTexts(likers).contains("Alice Carter"));
    }
}
