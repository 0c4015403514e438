/*
 * Signs in as Chloe and checks the channels screen's two tabs, the Discover search and filters,
 * and a channel's detail screen. Each step waits for a known text before reading the visible
 * texts, and every assertion prints the whole text list on failure. The detail test also follows a
 * post's audience screen through a recreate, scrolls the feed, and checks the About tab's member
 * count and labels.
 */
package drataren.workmates.channel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Browse and search channels, open a channel (its feed and about tabs). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1600dp")
public class ChannelListTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void myChannelsDiscoverAndSearch() {
        Activity channels = ChannelSteps.openChannels("chloe.nguyen@acme.example", "Chloe-2024");
        // Product Launch is awaited so the list has loaded before it is read. Design Guild, which
        // is not one of Chloe's channels, must be absent.
        List<String> mine = AppDriver.visibleTexts(AppDriver.followToText(channels, "Product Launch"));
        assertTrue(mine.toString(), mine.containsAll(List.of("Book Club", "Engineering", "Product Launch")));
        assertFalse(mine.toString(), mine.contains("Design Guild"));

        ChannelSteps.tab(channels, R.id.indGroup, 1);
        List<String> discover = AppDriver.visibleTexts(AppDriver.followToText(channels, "Design Guild"));
        assertTrue(discover.toString(), discover.containsAll(List.of("Design Guild", "Running Club")));
        // a secret channel is not offered to those outside it
        assertFalse(discover.toString(), discover.contains("Leadership"));
        // Book Club is already among her channels, so Discover leaves it out.
        assertFalse(discover.toString(), discover.contains("Book Club"));

        // The search view is reached through the toolbar's menu item. Its query is set with submit
        // false, so the results come from the typed text alone.
        MenuItem search = ((Toolbar) channels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuSearch);
        AppDriver.tap(channels.findViewById(R.id.mnuSearch));
        ((SearchView) search.getActionView()).setQuery("  run ", false);
        // The query has spaces around run, so finding Running Club means the spaces do not stop
        // the match. The pause lets the results arrive.
        List<String> found = AppDriver.visibleTexts(AppDriver.follow(channels, 500));
        assertTrue(found.toString(), found.contains("Running Club"));
        assertFalse(found.toString(), found.contains("Design Guild"));
    }

    @Test
    public void filterDiscoverByTypeAndByJoiningRequests() {
        Activity channels = ChannelSteps.openChannels("chloe.nguyen@acme.example", "Chloe-2024");
        ChannelSteps.tab(channels, R.id.indGroup, 1);
        AppDriver.followToText(channels, "Running Club");
        AppDriver.tap(channels.findViewById(R.id.mnuSearch));
        AppDriver.follow(channels, 500);

        // The filter controls show once search is open, and each one is found by its visible text.
        AppDriver.tap(ChannelSteps.find(channels.getWindow().getDecorView(), "Channel Types"));
        android.app.Dialog types = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The tap goes to the parent of the Open Channels label rather than to the label itself.
        AppDriver.tap(((android.view.View) ChannelSteps.find(types.getWindow().getDecorView(), "Open Channels").getParent()));
        AppDriver.tap(ChannelSteps.find(types.getWindow().getDecorView(), "Apply"));
        List<String> open = AppDriver.visibleTexts(AppDriver.follow(channels, 500));
        assertTrue(open.toString(), open.contains("Running Club") && !open.contains("Design Guild"));

        // Reset clears the type filter before Joining Requests is chosen, so the results below
        // come from that filter alone.
        AppDriver.tap(ChannelSteps.find(channels.getWindow().getDecorView(), "Reset"));
        // Chloe has asked to join Design Guild
        AppDriver.tap(ChannelSteps.find(channels.getWindow().getDecorView(), "Joining Requests"));
        List<String> asked = AppDriver.visibleTexts(AppDriver.follow(channels, 500));
        assertTrue(asked.toString(), asked.contains("Design Guild") && !asked.contains("Running Club"));
        // a search keeps the filter: Running Club matches the name but Chloe has not asked to join it
        MenuItem search = ((Toolbar) channels.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuSearch);
        ((SearchView) search.getActionView()).setQuery("run", false);
        List<String> found = AppDriver.visibleTexts(AppDriver.follow(channels, 500));
        assertFalse(found.toString(), found.contains("Running Club"));
    }

    @Test
    public void openChannelShowsItsFeedAndAboutTabs() {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels("chloe.nguyen@acme.example", "Chloe-2024"), "Engineering");
        // the Feed tab: the channel's posts, not the company's nor another channel's
        List<String> feed = AppDriver.visibleTexts(AppDriver.followToText(detail, "Code freeze starts Monday."));
        assertFalse(feed.toString(), feed.contains("Release 4.2 is out. Thanks everyone who helped test it!"));
        assertFalse(feed.toString(), feed.contains(detail.getString(R.string.in_group_feed_empty)));
        // who can see a channel's post: the channel, also once the phone is turned
        AppDriver.tap(ChannelSteps.row(detail, "Code freeze starts Monday.").findViewById(R.id.imgPostingTo));
        // Tapping the post's audience icon opens SeePostActivity, which is awaited until it shows
        // the channel name.
        Activity audience = AppDriver.followToText(AppDriver.followTo(detail, drataren.workmates.social.ui.SeePostActivity.class), "Engineering");
        // recreate replaces the activity as a rotation would. The wait ends when the current
        // activity is a new instance, which is then awaited until it shows Engineering again.
        audience.recreate();
        AppDriver.followUntil(audience, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        audience = AppDriver.followToText(drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity(), "Engineering");
        // A post made to a channel does not show the Everyone option.
        assertFalse(audience.findViewById(R.id.everyoneView).isShown());
        audience.onBackPressed();
        // The post row's parent is the feed RecyclerView. Scrolling far down reaches the end of
        // the feed, where a post from another channel must still be absent.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) ChannelSteps.row(detail, "Code freeze starts Monday.").getParent();
        list.scrollBy(0, 100000);
        feed = AppDriver.visibleTexts(AppDriver.follow(detail, 500));
        assertFalse(feed.toString(), feed.contains("Launch day moves to the 20th."));

        ChannelSteps.tab(detail, R.id.indGroupDetails, 1);
        // Tab index 1 of the detail screen is About, and the member count in its header is awaited
        // before the texts are read.
        List<String> about = AppDriver.visibleTexts(AppDriver.followToText(detail, "Members (2)"));
        assertTrue(about.toString(), about.contains("Builds, releases and on-call."));
        assertTrue(about.toString(), about.contains(detail.getString(R.string.open_channel)));
        // a plain member has no requests tab
        assertFalse(detail.findViewById(R.id.indRequest).isShown());
    }
}
