package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.BackendRule;

/** J026: the Feed tab. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();
    static final String ALICE = "alice.carter@acme.example";

    @Test
    public void theFeedShowsTheStandInsPostsAndPagesOnScroll() {
        Activity home = FeedScreen.open(ALICE, "Alice-2024");
        java.util.List<String> texts = FeedScreen.texts(home);
        assertTrue(texts.contains("Welcome to the company feed. Read the handbook before posting."));
        assertTrue(texts.contains("Release 4.2 is out. Thanks everyone who helped test it!"));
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
        assertTrue(FeedScreen.call("PUT", "workmates-post/post-4/update", "{\"content\":\"Closed the Northwind and Contoso deals.\"}", david).startsWith("200"));
        FeedScreen.pullToRefresh(home);
        assertTrue(FeedScreen.waitFor(home, "Closed the Northwind and Contoso deals."));
        assertFalse(FeedScreen.texts(home).contains("Closed the Northwind deal today."));
    }
}
