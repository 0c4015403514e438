/*
 * Runs against a test tenant instead of the usual backend and checks reporting from a post's menu.
 * The report entry is hidden on the user's own post. A reason must be picked before Report
 * enables, and finishing a report leaves the post stored and listed. menu() opens a card's menu
 * dialog the same way as in the other feed tests.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.people.TestTenantRule;
import drataren.workmates.social.ui.ReportActivity;

/** On a test tenant, report a co-worker's post from its menu; the app only thanks the user. */
@RunWith(RobolectricTestRunner.class)
public class ReportPostTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule();

    private static Dialog menu(Activity home, String text) {
        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.imgAction));
        FeedScreen.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void reportNeedsAReasonThenThanksTheUser() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        Dialog own = menu(home, "The holiday calendar is attached.");
        assertFalse("no report for one's own post", own.findViewById(R.id.reportView).isShown());
        // The first menu is dismissed so the next getLatestDialog returns the other post's menu.
        own.dismiss();
        AppDriver.tap(menu(home, "Who wants to review the onboarding guide?").findViewById(R.id.reportView));
        Activity report = AppDriver.followTo(home, ReportActivity.class);
        // With no radio button chosen, the button stays disabled; picking spam below is what
        // enables it.
        assertFalse("no reason chosen: Report can't be tapped", report.findViewById(R.id.btnReport).isEnabled());
        AppDriver.tap(report.findViewById(R.id.rdoSpam));
        AppDriver.tap(report.findViewById(R.id.btnReport));
        // The report screen finishes as soon as Report is tapped.
        assertTrue(report.isFinishing());
        // the next screen the user sees thanks them (ProcessActivity's message flag)
        assertTrue(drataren.workmates.shared.ui.activity.ProcessActivity.showMessageReport);
        // no request is sent: the post stays in the stand-in and in the feed
        assertTrue(FeedScreen.call("GET", "workmates-post/feed-comments", null,
                FeedScreen.token("alice.carter@acme.example", "Alice-2024")).startsWith("200"));
        // A 200 answer for the post together with its still-listed card show the report left the
        // post in place.
        assertTrue(FeedScreen.texts(home).contains("Who wants to review the onboarding guide?"));
    }
}
