/*
 * Acknowledges a mandatory-read post from its detail screen, then checks the result in the UI and
 * over the HTTP API for two users. The acknowledgment takes two taps: the confirm button, then the
 * button with the same id in the dialog it opens. The API reads use fresh tokens from FeedScreen.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.comment.ui.CommentListActivity;

/** Acknowledge a mandatory-read announcement. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void acknowledgeAMandatoryRead() throws Exception {
        Activity home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(FeedScreen.card(home, "Please read the new security policy and acknowledge it.").findViewById(R.id.txtDetail));
        Activity detail = AppDriver.followTo(home, CommentListActivity.class);
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.txtConfirm) != null && a.findViewById(R.id.txtConfirm).isShown(), 0, 60000);
        assertTrue(AppDriver.visibleTexts(detail).contains("Security policy 2027"));
        AppDriver.tap(detail.findViewById(R.id.txtConfirm));
        // The first tap opens a dialog. The latest dialog Robolectric recorded is taken, and its
        // own txtConfirm does the acknowledging.
        Dialog accept = ShadowDialog.getLatestDialog();
        AppDriver.tap(accept.findViewById(R.id.txtConfirm));
        AppDriver.followUntil(detail, a -> !a.findViewById(R.id.txtConfirm).isShown(), 0, 60000);
        assertFalse(detail.findViewById(R.id.txtConfirm).isShown());
        String answer = FeedScreen.call("GET", "workmates-post/feed-mandatory", null, FeedScreen.token("chloe.nguyen@acme.example", "Chloe-2024"));
        // FeedScreen.call puts the status code and a space in front of the body, so substring(4)
        // drops a prefix such as "200 " before the JSON is parsed.
        JSONObject post = new JSONObject(answer.substring(4));
        assertTrue(post.getBoolean("isAcknowledged"));
        assertTrue(post.has("acknowledgedOn"));
        // only Chloe has read it
        answer = FeedScreen.call("GET", "workmates-post/feed-mandatory", null, FeedScreen.token("david.kim@acme.example", "David-2024"));
        // A second user's token reads the same endpoint, which shows the flag is kept per user.
        assertFalse(new JSONObject(answer.substring(4)).getBoolean("isAcknowledged"));
    }
}
