/*
 * Tests the feed tab against the backend in three cases: the first page and paging on scroll,
 * pull-to-refresh after another user edits a post over HTTP, and a post-type filter followed by a
 * text search. FeedScreen reads texts by scrolling the whole list, and each change is awaited with
 * followUntil or waitFor before asserting. clickText and find tap shown views by their text,
 * walking up to a clickable ancestor.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** The Feed tab: read, page, refresh; search and filter it. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    /**
     * One user serves the whole class, matching FeedScreen.open, which reuses the session an
     * earlier test left.
     */
    static final String ALICE = "alice.carter@acme.example";

    @Test
    public void theFeedShowsTheStandInsPostsAndPagesOnScroll() {
        Activity home = FeedScreen.open(ALICE, "Alice-2024");
        java.util.List<String> texts = FeedScreen.texts(home);
        assertTrue(texts.contains("Welcome to the company feed. Read the handbook before posting."));
        assertTrue(texts.contains("Release 4.2 is out. Thanks everyone who helped test it!"));
        // A post from the second page must be absent before the scroll.
        assertFalse(texts.contains("Weekly update 14 from the team."));
        // the first page holds 20 posts; scrolling to its end loads the rest
        FeedScreen.scrollToEnd(home);
        assertTrue(FeedScreen.waitFor(home, "Weekly update 14 from the team."));
    }

    @Test
    public void pullToRefreshShowsWhatAnotherPersonChanged() throws Exception {
        Activity home = FeedScreen.open(ALICE, "Alice-2024");
        assertTrue(FeedScreen.texts(home).contains("Closed the Northwind deal today."));
        String david = FeedScreen.token("david.kim@acme.example", "David-2024");
        // Another user's token edits the post over HTTP. The answer starts with its status code,
        // so "200" means the edit went through.
        assertTrue(FeedScreen.call("PUT", "workmates-post/post-4/update", "{\"content\":\"Closed the Northwind and Contoso deals.\"}", david).startsWith("200"));
        // Calls the refresh listener the way releasing the pull would, without any gesture.
        FeedScreen.pullToRefresh(home);
        assertTrue(FeedScreen.waitFor(home, "Closed the Northwind and Contoso deals."));
        // The old text must be gone after the refresh, not only the new text present.
        assertFalse(FeedScreen.texts(home).contains("Closed the Northwind deal today."));
    }

    @Test
    public void filterByPostTypeThenSearch() {
        Activity home = FeedScreen.open(ALICE, "Alice-2024");
        // Both views are found by climbing from the feed list to the fragment's own view.
        // emptySearch is kept for the last wait.
        View emptySearch = FeedScreen.feedView(home, R.id.emptySearchView), filterBar = FeedScreen.feedView(home, R.id.headerFilterView);
        clickText(filterBar, "Post Types");
        Dialog types = ShadowDialog.getLatestDialog();
        clickText(types.getWindow().getDecorView(), "Polls");
        clickText(types.getWindow().getDecorView(), "Apply");
        // A non-poll post dropping out of the list shows that the filter took effect.
        AppDriver.followUntil(home, a -> !FeedScreen.texts(a).contains("Closed the Northwind deal today."), 0, 60000);
        List<String> polls = FeedScreen.texts(home);
        assertTrue(polls.toString(), polls.contains("Where should we hold the winter party?"));
        assertFalse(polls.contains("Release 4.2 is out. Thanks everyone who helped test it!"));

        // Reset clears the type filter, so the search that follows is not limited to polls.
        clickText(filterBar, "Reset");
        AppDriver.tap(FeedScreen.feedView(home, R.id.imgSearch));
        ((EditText) FeedScreen.feedView(home, R.id.edtSearch)).setText("northwind");
        AppDriver.follow(home, 1500); // the search goes out once typing has paused for a second
        AppDriver.followUntil(home, a -> FeedScreen.texts(a).contains("Closed the Northwind deal today.")
                && !FeedScreen.texts(a).contains("Where should we hold the winter party?"), 0, 60000);
        List<String> found = FeedScreen.texts(home);
        assertTrue(found.toString(), found.contains("Closed the Northwind deal today."));
        assertFalse(found.contains("Where should we hold the winter party?"));

        // a search that matches nothing says so
        ((EditText) FeedScreen.feedView(home, R.id.edtSearch)).setText("no such words");
        // The emptySearch view found before the search is reused here; it is shown once nothing
        // matches.
        AppDriver.followUntil(home, a -> emptySearch.isShown(), 0, 60000);
        assertTrue(AppDriver.visibleTexts(home).contains("No posts found"));
    }

    /** Clicks the shown view (or its clickable parent) whose text it is. */
    static void clickText(View root, String text) {
        // The text must be on a shown view, since find returns null otherwise. Walking up reaches
        // the row or button that takes the click.
        View view = find(root, text);
        while (!view.isClickable()) view = (View) view.getParent();
        AppDriver.tap(view);
        // Runs pending main-looper work so the click's effects exist before the next lookup.
        FeedScreen.idle();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        // contentEquals compares the view's CharSequence, so styled text matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
