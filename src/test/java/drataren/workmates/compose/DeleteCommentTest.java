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

/** J060: delete a comment. */
@RunWith(RobolectricTestRunner.class)
public class DeleteCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void deleteMyCommentRemovesItHereAndInTheStandIn() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.postAndOpenComments(home, "Parking lot closed Monday");
        ComposeSteps.comment(comments, "Typo, ignore");
        ComposeSteps.comment(comments, "Thanks for the heads-up");

        ComposeSteps.commentRow(comments, "Typo, ignore").performClick();
        ComposeSteps.waitForDialog(comments, R.id.btnDelete).findViewById(R.id.btnDelete).performClick();
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("Typo, ignore") == null
                && ComposeSteps.commentRow(a, "Typo, ignore") == null, 0, 60000);

        assertNull(ComposeSteps.commentRow(comments, "Typo, ignore"));
        assertNull(ComposeSteps.storedComment("Typo, ignore"));
        assertNotNull(ComposeSteps.storedComment("Thanks for the heads-up"));
    }
}
