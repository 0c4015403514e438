/*
 * Exercises a channel admin's moderation as the BEN account: viewing, filtering and adding
 * members, answering join requests, and approving or declining posts held for approval. Each test
 * moves through the screens with ChannelSteps and AppDriver, waits with AppDriver.waitForStandIn
 * until the backend's JSON agrees, then asserts it, often read as a different account to see what
 * that account is shown. requestsTab is shared by two tests and opens a channel's Requests tab.
 * The pending-post test drives the channel screen's pause, stop, restart, start and resume by hand
 * through Instrumentation around the create-post screen.
 */
package drataren.workmates.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.snackbar.Snackbar;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.group.ui.GroupMembersActivity;
import drataren.workmates.group.ui.MemberRequestActivity;
import drataren.workmates.group.ui.PostRequestActivity;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

/** Members, join requests, pending posts (a plain member's post to a channel that requires approval):
 *  Ben administers Engineering, Design Guild and Product Launch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChannelModerationTest {
    /**
     * Set up once for the class as a whole, so every test here uses the same BackendRule instance.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * BEN administers the channels moderated below; DAVID is a plain member who posts and gets
     * added.
     */
    private static final String BEN = "ben.ortiz@acme.example";
    private static final String DAVID = "david.kim@acme.example";

    /**
     * Opens the named channel as BEN and selects the third tab of indGroupDetails; it returns once
     * memberView shows there, so callers can tap memberView or postView at once. The channel has
     * to be in BEN's channel list, or the row lookup never finds it.
     */
    private static Activity requestsTab(String channel) {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(BEN, "Ben-2024"), channel);
        // Waiting for indRequest first means the tab at index 2 is tapped only after the screen
        // has shown the request indicator.
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.indRequest), 0, 60000);
        ChannelSteps.tab(detail, R.id.indGroupDetails, 2);
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.memberView), 0, 60000);
        return detail;
    }

    @Test
    public void seeFilterAndAddMembers() throws Exception {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(BEN, "Ben-2024"), "Engineering");
        ChannelSteps.tab(detail, R.id.indGroupDetails, 1);
        // The member count reads 2 before David is added; the check below expects 3 afterwards.
        AppDriver.followToText(detail, "Members (2)");
        AppDriver.tap(detail.findViewById(R.id.txtNumberOfMembers));
        Activity members = AppDriver.followTo(detail, GroupMembersActivity.class);
        // Waits until a member's name shows, so the list has loaded before its texts are read.
        List<String> all = AppDriver.visibleTexts(AppDriver.followToText(members, "Chloe Nguyen"));
        assertTrue(all.toString(), all.contains("Ben Ortiz"));
        // DAVID is not yet a member, which the people-picker step relies on.
        assertFalse(all.toString(), all.contains("David Kim"));

        // only the admins
        AppDriver.tap(members.findViewById(R.id.imgSearch));
        // The Admins filter is found by its visible text, not by id, inside the search bar opened
        // by imgSearch.
        AppDriver.tap(ChannelSteps.find(members.getWindow().getDecorView(), "Admins"));
        // With the filter on, BEN must show and CHLOE, a plain member, must not.
        List<String> admins = AppDriver.visibleTexts(AppDriver.follow(members, 500));
        assertTrue(admins.toString(), admins.contains("Ben Ortiz") && !admins.contains("Chloe Nguyen"));
        // Tapping Admins again clears the filter and imgBackSearch closes the search, so the full
        // list is back before adding.
        AppDriver.tap(ChannelSteps.find(members.getWindow().getDecorView(), "Admins"));
        AppDriver.tap(members.findViewById(R.id.imgBackSearch));

        // add David from the people picker
        AppDriver.tap(members.findViewById(R.id.imgAdd));
        Activity picker = AppDriver.followTo(members, PeopleSelectionListActivity.class);
        View david = ChannelSteps.row(picker, "David Kim");
        // Tapping the row selects DAVID; mnuDone then sends the selection back to the member list.
        AppDriver.tap(david);
        AppDriver.tap(picker.findViewById(R.id.mnuDone));
        AppDriver.followToText(members, "David Kim");
        assertTrue(AppDriver.visibleTexts(members).contains("David Kim"));
        // Membership is checked as DAVID, whose isMember flag turns true only once the backend has
        // added him.
        AppDriver.waitForStandIn(members, () -> StandIn.get("david.kim@acme.example", "David-2024", "group/grp-eng").getAsJsonObject().get("isMember").getAsBoolean());
        JsonObject group = StandIn.get("david.kim@acme.example", "David-2024", "group/grp-eng").getAsJsonObject();
        // Two members before plus the one just added gives 3.
        assertEquals(3, group.get("numberOfMembers").getAsInt());
        assertTrue(group.get("isMember").getAsBoolean());
    }

    /**
     * Answers two pending requests on Design Guild in order, approving DAVID and denying the
     * other, and expects none left afterwards.
     */
    @Test
    public void approveOneJoinRequestAndDenyAnother() throws Exception {
        Activity detail = requestsTab("Design Guild");
        AppDriver.tap(detail.findViewById(R.id.memberView));
        Activity requests = AppDriver.followTo(detail, MemberRequestActivity.class);
        // The request row is found by its full sentence, then its own txtApprove is tapped.
        View david = ChannelSteps.row(requests, "David Kim requested to join this channel.");
        AppDriver.tap(david.findViewById(R.id.txtApprove));
        // the list redraws without David's request before a finger goes to Chloe's
        AppDriver.followUntil(requests, a -> !AppDriver.visibleTexts(a).contains("David Kim requested to join this channel."), 0, 60000);
        View chloe = ChannelSteps.row(requests, "Chloe Nguyen requested to join this channel.");
        AppDriver.tap(chloe.findViewById(R.id.txtDeny));
        // emptyDataView shows only once no request is left in the list.
        AppDriver.followUntil(requests, a -> ChannelSteps.shown(a, R.id.emptyDataView), 0, 60000);
        assertFalse(AppDriver.visibleTexts(requests).toString().contains("requested to join"));

        // The pending list serialised as [] means an empty JSON array, so both requests are gone.
        AppDriver.waitForStandIn(requests, () -> StandIn.get(BEN, "Ben-2024", "group/grp-design/pending-membership").toString().equals("[]"));
        assertEquals("[]", StandIn.get(BEN, "Ben-2024", "group/grp-design/pending-membership").toString());
        // Read as DAVID, whose approval should have made him a member.
        JsonObject forDavid = StandIn.get("david.kim@acme.example", "David-2024", "group/grp-design").getAsJsonObject();
        assertTrue(forDavid.get("isMember").getAsBoolean());
        // Chloe was not let in, and may ask again
        assertFalse(forDavid.get("memberList").toString().contains("emp-3"));
        // hasPendingRequestToJoin being false means the deny cleared the request rather than
        // leaving it waiting.
        assertFalse(StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "group/grp-design").getAsJsonObject().get("hasPendingRequestToJoin").getAsBoolean());
    }

    /**
     * DAVID posts in a channel that needs approval; BEN then approves that post and one more, from
     * the list and from the post's own screen, and declines a third. The test checks the feeds
     * before and after.
     */
    @Test
    public void approveOnePendingPostAndDeclineAnother() throws Exception {
        // David, a plain member, posts in Product Launch, which requires post approval
        Activity channel = ChannelSteps.openRow(ChannelSteps.openChannels(DAVID, "David-2024"), "Product Launch");
        // fabPost appears once the channel screen has loaded; the first tap only opens its menu.
        AppDriver.followUntil(channel, a -> ChannelSteps.shown(a, R.id.fabPost), 0, 60000);
        AppDriver.tap(channel.findViewById(R.id.fabPost));
        // the menu's buttons grow into sight: a finger waits until they have, then posts
        View poll = channel.findViewById(R.id.fabPoll);
        // The animation check accepts either no animation or one that has ended, so the second
        // fabPost tap does not land while the menu is still moving.
        AppDriver.followUntil(channel, a -> poll.isShown() && (poll.getAnimation() == null || poll.getAnimation().hasEnded()), 0, 60000);
        AppDriver.tap(channel.findViewById(R.id.fabPost));
        Activity create = AppDriver.followTo(channel, CreatePostActivity.class);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        // Pausing and stopping the channel screen by hand means the restart, start and resume
        // calls after posting follow a stopped state, in the order the activity lifecycle
        // requires.
        host.callActivityOnPause(channel);
        host.callActivityOnStop(channel);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Launch party at six in the atrium.");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        // CreatePostActivity finishes itself once the post is sent.
        AppDriver.followUntil(create, Activity::isFinishing, 0, 60000);
        // the host shows the channel again
        host.callActivityOnRestart(channel);
        host.callActivityOnStart(channel);
        host.callActivityOnResume(channel);
        // The exact notice the channel screen shows for a post held for approval.
        String pending = "Your post has been submitted and is pending approval by an admin or moderator.";
        AppDriver.followToText(channel, pending);
        assertTrue(AppDriver.visibleTexts(channel).contains(pending));
        // its words read on its bar
        TextView message = (TextView) ChannelSteps.find(channel.getWindow().getDecorView(), pending);
        // Walks up from the message's TextView until it reaches the Snackbar's own layout, whose
        // background is the bar colour.
        View bar = message;
        while (!(bar instanceof Snackbar.SnackbarLayout)) bar = (View) bar.getParent();
        // The cast assumes the bar background is a plain ColorDrawable; any other drawable throws
        // ClassCastException. White on black, for example, gives a ratio of 21.
        double contrast = ColorUtils.calculateContrast(message.getCurrentTextColor(), ((ColorDrawable) bar.getBackground()).getColor());
        // 4.5 to 1 is the WCAG AA minimum contrast for normal-size text.
        assertTrue("contrast " + contrast, contrast >= 4.5);
        // the stand-in holds it for approval, out of the channel's feed
        AppDriver.waitForStandIn(channel, () -> StandIn.get(BEN, "Ben-2024", "workmates-post/private/pending?groupId=grp-launch").toString().contains("Launch party"));
        // The held post shows up in BEN's pending list for grp-launch.
        String held = StandIn.get(BEN, "Ben-2024", "workmates-post/private/pending?groupId=grp-launch").toString();
        assertTrue(held, held.contains("Launch party at six in the atrium."));
        // While held, the post must not reach BEN's latest-posts feed or the channel screen's own
        // feed.
        assertFalse(StandIn.get(BEN, "Ben-2024", "home-page/latest-posts?pageSize=10").toString().contains("Launch party"));
        assertFalse(AppDriver.visibleTexts(channel).contains("Launch party at six in the atrium."));

        // Ben approves it and one more, and declines another under Requests > Post
        Activity detail = requestsTab("Product Launch");
        // postView on the Requests tab opens the list of posts waiting for approval.
        AppDriver.tap(detail.findViewById(R.id.postView));
        Activity posts = AppDriver.followTo(detail, PostRequestActivity.class);
        // The post's own row is found by its text, and its btnApprove approves it from the list.
        AppDriver.tap(ChannelSteps.row(posts, "Launch party at six in the atrium.").findViewById(R.id.btnApprove));
        // one is approved from its own screen, which its moderator may read
        AppDriver.tap(ChannelSteps.row(posts, "Draft launch checklist: please review before Friday."));
        // Tapping a row opens the post on CommentListActivity, and the wait lasts until its text
        // shows there.
        Activity screen = AppDriver.followToText(AppDriver.followTo(posts, CommentListActivity.class), "Draft launch checklist: please review before Friday.");
        // (the post is read again from the stand-in: a post it doesn't answer shows "Post not found" at once)
        AppDriver.followUntil(screen, a -> AppDriver.shownDialogWith(R.id.txtSubContent) != null, 0, 5000);
        Dialog notFound = AppDriver.shownDialogWith(R.id.txtSubContent);
        // The empty string is only a message placeholder for the case where the dialog is null.
        assertNull(notFound == null ? "" : AppDriver.visibleTexts(notFound.getWindow().getDecorView()).toString(), notFound);
        AppDriver.tap(screen.findViewById(R.id.txtApprove));
        // Approving from the post's screen closes that screen, which leaves the post list showing
        // again.
        AppDriver.followUntil(screen, Activity::isFinishing, 0, 60000);
        AppDriver.tap(ChannelSteps.row(posts, "Selling launch tickets to friends, DM me.").findViewById(R.id.btnDecline));
        // With all three posts handled, the list shows its empty view.
        AppDriver.followUntil(posts, a -> ChannelSteps.shown(a, R.id.emptyDataView), 0, 60000);
        assertFalse(AppDriver.visibleTexts(posts).contains("Draft launch checklist: please review before Friday."));

        // The pending list's items array must reach size 0 for all three posts, including the
        // declined one.
        AppDriver.waitForStandIn(posts, () -> StandIn.get(BEN, "Ben-2024", "workmates-post/private/pending?groupId=grp-launch").getAsJsonObject()
                .getAsJsonArray("items").size() == 0);
        assertEquals(0, StandIn.get(BEN, "Ben-2024", "workmates-post/private/pending?groupId=grp-launch").getAsJsonObject()
                .getAsJsonArray("items").size());
        // the channel's members now get the approved one with the channel's posts, and never the declined one
        String latest = StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "home-page/latest-posts?pageSize=10").toString();
        // Read as CHLOE, a channel member: both approved posts appear in her latest posts.
        assertTrue(latest, latest.contains("Draft launch checklist") && latest.contains("Launch party"));
        // The declined post must not reach any member's feed.
        assertFalse(latest, latest.contains("Selling launch tickets"));
        // and the channel shows David's post
        Activity again = ChannelSteps.openRow(ChannelSteps.openChannels(BEN, "Ben-2024"), "Product Launch");
        // A fresh channel screen is opened so it loads the approved post instead of showing a
        // cached feed.
        AppDriver.followToText(again, "Launch party at six in the atrium.");
        assertTrue(AppDriver.visibleTexts(again).contains("Launch party at six in the atrium."));
    }
}
