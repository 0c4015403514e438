/*
 * Taps the kudos widget's header on home, waits until the Feed tab shows a feed list with the
 * kudos text, then scrolls the whole list and checks that only kudos posts appear. feed and find
 * walk the view tree depth first for the first shown RecyclerView whose adapter is a FeedAdapter.
 * feedTexts scrolls one position at a time and collects the texts into an ordered set.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.FeedAdapter;

/** A home widget's header opens the Feed tab filtered to the widget's kind of post. */
@RunWith(RobolectricTestRunner.class)
public class FeedFromWidgetTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void kudosHeaderOpensTheFeedWithOnlyKudos() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        HomeSteps.waitForTexts(home, "For chasing down the crash before the release.");
        AppDriver.tap(home.findViewById(R.id.kudosWidget).findViewById(R.id.headerView));
        // The wait needs the feed list, more than one item in it and the kudos text on screen, so
        // it fails while the list is still loading.
        AppDriver.followUntil(home, a -> feed(a) != null && feed(a).getAdapter().getItemCount() > 1
                && AppDriver.visibleTexts(feed(a)).contains("For chasing down the crash before the release."), 0, 60000);
        // The selected bottom-bar item shows that the header switched to the Feed tab and did not
        // open another screen.
        assertEquals(R.id.feedView, ((drataren.workmates.home.ui.BottomBarView) home.findViewById(R.id.bottomBarView)).getSelectedItemId());
        List<String> texts = feedTexts(home);
        assertTrue(texts.toString(), texts.contains("For chasing down the crash before the release.")
                && texts.contains("Great first quarter with the new accounts."));
        // no post of another kind
        assertTrue(texts.toString(), !texts.contains("Closed the Northwind deal today.") && !texts.contains("Office closed on Friday"));
    }

    static RecyclerView feed(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static RecyclerView find(View view) {
        // A hidden subtree is skipped whole, so a feed list in an inactive tab is never returned;
        // if none is shown, the result is null.
        if (!view.isShown()) return null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FeedAdapter) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** Every text of the feed, scrolled from top to bottom. */
    private static List<String> feedTexts(Activity activity) {
        RecyclerView list = feed(activity);
        Set<String> texts = new LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only items on screen have views, so each position is scrolled into view and the
            // activity is followed before its texts are read. The LinkedHashSet drops texts seen
            // in more than one overlapping window and keeps them in first-seen order.
            list.scrollToPosition(i);
            AppDriver.follow(activity, 100);
            texts.addAll(AppDriver.visibleTexts(list));
        }
        return new java.util.ArrayList<>(texts);
    }
}
