/*
 * Drives a post through its feeling from end to end: the composer opens the feeling list, and a
 * pick made there comes back to the composer. Reopening the list checks that the pick heads it
 * with a Clear, clears it and picks another. The test then posts and waits for the feed card's "is
 * feeling" line. Last, it reads the stored post through a second account to confirm that only the
 * second pick was kept.
 */
package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.felling.ui.FeelingListActivity;

/** Add a feeling to a post. */
@RunWith(RobolectricTestRunner.class)
public class FeelingTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aFeelingPickedFromTheListGoesWithThePost() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Our team won the hackathon");
        AppDriver.tap(create.findViewById(R.id.btnFeeling));
        Activity feelings = ComposeSteps.to(create, FeelingListActivity.class);
        ComposeSteps.clickRow(feelings, feelings.findViewById(R.id.recyclerFeelingView), "Happy");
        // Lets the composer run for 300 ms after the list closes, so the pick is applied before
        // the button is tapped again.
        AppDriver.follow(create, 300);
        // opened again, the list heads with the pick and a Clear that takes it away
        AppDriver.tap(create.findViewById(R.id.btnFeeling));
        feelings = ComposeSteps.to(create, FeelingListActivity.class);
        // The header is checked only once the list has at least one row, so the check does not
        // read a list that is still empty; the wait gives up after 60000 ms.
        AppDriver.followUntil(feelings, a -> ((android.view.ViewGroup) a.findViewById(R.id.recyclerFeelingView)).getChildCount() > 0, 0, 60000);
        assertEquals(java.util.Arrays.asList("Happy", "Clear"), AppDriver.visibleTexts(feelings.findViewById(R.id.selected_feeling)));
        AppDriver.tap(feelings.findViewById(R.id.close_button));
        // Once Close is tapped, the header's text must be hidden, which shows that the first pick
        // is gone.
        assertFalse("the cleared feeling still heads the list", feelings.findViewById(R.id.txtMain).isShown());
        ComposeSteps.clickRow(feelings, feelings.findViewById(R.id.recyclerFeelingView), "Excited");
        AppDriver.follow(create, 300);
        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        // The card shows the feeling in lower case ("excited"), so the wait matches on the text's
        // ending rather than on the stored "Excited".
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Our team won the hackathon") != null
                && AppDriver.visibleTexts(ComposeSteps.feedRow(a, "Our team won the hackathon")).stream().anyMatch(text -> text.endsWith("excited")), 0, 60000);

        assertTrue(AppDriver.visibleTexts(ComposeSteps.feedRow(home, "Our team won the hackathon")).stream()
                .anyMatch(text -> text.startsWith("Alice Carter is feeling") && text.endsWith("excited")));
        // The stored post is read back as a second account, so the check does not depend on the
        // author's own session.
        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Our team won the hackathon");
        assertEquals("Excited", post.get("feelingType").getAsString());
    }
}
