/*
 * Drives the channel screens as the CHLOE account through requesting to join, following and
 * leaving, and checks each result both on screen and in the backend's JSON. Each step taps a view,
 * waits with AppDriver.followUntil until the screen redraws, then waits with
 * AppDriver.waitForStandIn until a StandIn.get read agrees before asserting it. Membership data is
 * read with the BEN account's credentials, while follow state is read as CHLOE herself. One
 * BackendRule instance serves every test in the class.
 */
package drataren.workmates.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Request to join and cancel, follow and unfollow, leave: Chloe's channels (joining: ChannelJoinTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChannelMembershipTest {
    /**
     * As a class rule it is set up once before the first test and torn down after the last, not
     * around each test.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Sign-in account used by every test here; its id in backend member and request lists is
     * checked as emp-3.
     */
    private static final String CHLOE = "chloe.nguyen@acme.example";

    /**
     * Matches the id only as a whole quoted JSON string anywhere in the array, nested values
     * included: for ["emp-3","emp-30"] the text contains "emp-3" in quotes, but for ["emp-30"] it
     * does not, because the closing quote must follow right after the 3.
     */
    private static boolean lists(JsonArray entries, String employeeId) {
        return entries.toString().contains("\"" + employeeId + "\"");
    }

    /**
     * Covers the pending-request cycle twice, once from the Discover list row and once from the
     * channel's own screen, ending each time with the request pending again.
     */
    @Test
    public void cancelARequestToJoinAClosedChannelThenAskAgain() throws Exception {
        Activity channels = ChannelSteps.openChannels(CHLOE, "Chloe-2024");
        // Tab index 1 is the second child of the indGroup bar; the rows looked up below are
        // expected to be listed there.
        ChannelSteps.tab(channels, R.id.indGroup, 1);
        // Chloe asked to join before: the Discover row's own Cancel Request, then its Request Join
        View row = ChannelSteps.row(channels, "Design Guild");
        // The row starts in the requested state, so the direct Join action must be hidden.
        assertFalse(row.findViewById(R.id.txtJoin).isShown());
        AppDriver.tap(row.findViewById(R.id.txtCancelRequest));
        // The row is looked up afresh inside the predicate rather than reusing row, because the
        // list may rebind and show the channel through a different view.
        AppDriver.followUntil(channels, a -> ChannelSteps.row(a, "Design Guild").findViewById(R.id.txtRequestJoin).isShown(), 0, 60000);
        assertFalse(ChannelSteps.row(channels, "Design Guild").findViewById(R.id.txtCancelRequest).isShown());
        // The pending list is read with the BEN account's credentials; the wait covers the gap
        // between the screen changing and the backend holding the change.
        AppDriver.waitForStandIn(channels, () -> !lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));
        // Repeating the condition as an assertion makes the test fail here even if the wait ended
        // without it holding.
        assertFalse(lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));

        // Re-sends the request from the same row, so the channel is left with a pending request
        // again.
        AppDriver.tap(ChannelSteps.row(channels, "Design Guild").findViewById(R.id.txtRequestJoin));
        AppDriver.followUntil(channels, a -> ChannelSteps.row(a, "Design Guild").findViewById(R.id.txtCancelRequest).isShown(), 0, 60000);
        AppDriver.waitForStandIn(channels, () -> lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));
        assertTrue(lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));

        // the channel's own screen: cancel there, and ask again
        Activity detail = ChannelSteps.openRow(channels, "Design Guild");
        // On the detail screen a pending request shows as cancelRequestView; waiting for it also
        // waits for the screen's data to load.
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.cancelRequestView), 0, 60000);
        assertFalse(ChannelSteps.shown(detail, R.id.joinView));
        AppDriver.tap(detail.findViewById(R.id.cancelRequestView));
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.requestJoinView), 0, 60000);
        assertFalse(ChannelSteps.shown(detail, R.id.cancelRequestView));
        // Cancelling on this screen must remove emp-3 from the pending list before the request is
        // sent again below.
        AppDriver.waitForStandIn(detail, () -> !lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));
        AppDriver.tap(detail.findViewById(R.id.requestJoinView));
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.cancelRequestView), 0, 60000);
        assertTrue(ChannelSteps.shown(detail, R.id.cancelRequestView));
        // After the second request the pending list holds emp-3 once more, the state the test
        // started from.
        AppDriver.waitForStandIn(detail, () -> lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));
        assertTrue(lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-design/pending-membership").getAsJsonArray(), "emp-3"));
    }

    /**
     * Starts from a channel where CHLOE is a member who does not follow, follows it through
     * imgUnFollow, then unfollows through the channel menu.
     */
    @Test
    public void followThenUnfollowAChannel() throws Exception {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(CHLOE, "Chloe-2024"), "Book Club");
        // a member who does not follow is offered to follow
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.imgUnFollow), 0, 60000);
        // imgUnFollow shows only while not following, and tapping it opens a confirmation dialog
        // rather than following at once.
        AppDriver.tap(detail.findViewById(R.id.imgUnFollow));
        android.app.Dialog follow = AppDriver.shownDialogWith(R.id.txtExecute);
        // The dialog's action reads the same as the follow_channel string resource.
        assertEquals(detail.getString(R.string.follow_channel), ((android.widget.TextView) follow.findViewById(R.id.txtExecute)).getText().toString());
        // title and question, then the answers
        assertEquals(java.util.List.of("Follow channel", "Follow Book Club to see its posts in your feed?", "Cancel", "Follow channel"),
                AppDriver.visibleTexts(follow.getWindow().getDecorView()));
        AppDriver.tap(follow.findViewById(R.id.txtExecute));
        // Once following, imgUnFollow disappears; this is the on-screen sign that the follow went
        // through.
        AppDriver.followUntil(detail, a -> !ChannelSteps.shown(a, R.id.imgUnFollow), 0, 60000);
        assertFalse(ChannelSteps.shown(detail, R.id.imgUnFollow));
        // isFollowing is read as CHLOE, because the flag describes the account that makes the
        // request.
        AppDriver.waitForStandIn(detail, () -> StandIn.get(CHLOE, "Chloe-2024", "group/grp-books").getAsJsonObject().get("isFollowing").getAsBoolean());
        assertTrue(StandIn.get(CHLOE, "Chloe-2024", "group/grp-books").getAsJsonObject().get("isFollowing").getAsBoolean());

        // the channel's menu offers to unfollow now
        AppDriver.tap(detail.findViewById(R.id.mnuGroupAction));
        // The bottom sheet is found by its followView, whose label must now offer to unfollow.
        android.app.Dialog sheet = AppDriver.shownDialogWith(R.id.followView);
        assertTrue(AppDriver.visibleTexts(sheet.findViewById(R.id.followView)).contains("Unfollow"));
        // a plain member may not delete the channel or change its settings
        assertFalse(sheet.findViewById(R.id.deleteView).isShown() || sheet.findViewById(R.id.settingView).isShown());
        AppDriver.tap(sheet.findViewById(R.id.followView));
        // Unfollowing also asks for confirmation; the second dialog's txtExecute confirms it.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtExecute).findViewById(R.id.txtExecute));
        // Back to not following, so imgUnFollow is offered again.
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.imgUnFollow), 0, 60000);
        assertTrue(ChannelSteps.shown(detail, R.id.imgUnFollow));
        AppDriver.waitForStandIn(detail, () -> !StandIn.get(CHLOE, "Chloe-2024", "group/grp-books").getAsJsonObject().get("isFollowing").getAsBoolean());
        assertFalse(StandIn.get(CHLOE, "Chloe-2024", "group/grp-books").getAsJsonObject().get("isFollowing").getAsBoolean());
    }

    /**
     * Leaves Product Launch from the second tab of the channel screen and expects the screen to
     * close and the list to drop the channel.
     */
    @Test
    public void leaveAChannelFromItsAboutTab() throws Exception {
        Activity channels = ChannelSteps.openChannels(CHLOE, "Chloe-2024");
        Activity detail = ChannelSteps.openRow(channels, "Product Launch");
        // Index 1 of indGroupDetails is the tab that holds btnLeaveGroup.
        ChannelSteps.tab(detail, R.id.indGroupDetails, 1);
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.btnLeaveGroup), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.btnLeaveGroup));
        android.app.Dialog leave = AppDriver.shownDialogWith(R.id.txtExecute);
        // The confirmation's action is labelled with the literal text Leave, unlike the follow
        // dialog's string resource.
        assertEquals("Leave", ((android.widget.TextView) leave.findViewById(R.id.txtExecute)).getText().toString());
        AppDriver.tap(leave.findViewById(R.id.txtExecute));
        // The predicate checks detail itself: after leaving, the channel screen finishes on its
        // own.
        AppDriver.followUntil(detail, a -> detail.isFinishing(), 0, 60000);
        assertTrue(detail.isFinishing());
        // memberList is read with the BEN account's credentials, since CHLOE is no longer a
        // member.
        AppDriver.waitForStandIn(detail, () -> !lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-launch").getAsJsonObject().getAsJsonArray("memberList"), "emp-3"));
        assertFalse(lists(StandIn.get("ben.ortiz@acme.example", "Ben-2024", "group/grp-launch").getAsJsonObject().getAsJsonArray("memberList"), "emp-3"));
        // My channels no longer lists it
        AppDriver.follow(channels, 1000);
        // AppDriver.follow gives the channel list time to refresh after the detail screen closes,
        // so a stale row would fail here.
        assertFalse(AppDriver.visibleTexts(channels).contains("Product Launch"));
    }
}
