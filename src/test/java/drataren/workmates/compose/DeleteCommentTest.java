package drataren.workmates.compose;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Delete a comment. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void deleteMyCommentOnAPostOfTheFeedRemovesItHereAndInTheStandIn() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        Activity comments = ComposeSteps.openComments(home, "Closed the Northwind deal today.");
        // comment waits until each is stored and synchronized, so the row's menu acts on a comment
        // that has an id.
        ComposeSteps.comment(comments, "post-4", "Typo, ignore");
        ComposeSteps.comment(comments, "post-4", "Congratulations!");

        AppDriver.tap(ComposeSteps.commentRow(comments, "Typo, ignore"));
        AppDriver.tap(ComposeSteps.waitForDialog(comments, R.id.btnDelete).findViewById(R.id.btnDelete));
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("post-4", "Typo, ignore") == null
                && ComposeSteps.commentRow(a, "Typo, ignore") == null, 0, 60000);

        assertNull(ComposeSteps.commentRow(comments, "Typo, ignore"));
        assertNull(ComposeSteps.storedComment("post-4", "Typo, ignore"));
        // The untouched comment shows the delete removed only the one chosen.
        assertNotNull(ComposeSteps.storedComment("post-4", "Congratulations!"));
    }
}
