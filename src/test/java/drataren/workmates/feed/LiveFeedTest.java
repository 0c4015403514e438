/*
 * Checks that changes other users make through the backend API appear in a feed that is already
 * open, with the activity never reopened or refreshed. The class rule starts one backend for the
 * whole class. The test signs in through the UI, then takes API tokens for two other users, edits
 * one post and deletes another directly, and polls the open activity for each result.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;

/** Live updates of the feed: what others change reaches an open feed through the PubNub stand-in, without a refresh. */
@RunWith(RobolectricTestRunner.class)
public class LiveFeedTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void anEditAndADeletionByOthersShowAtOnce() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        assertTrue(FeedScreen.texts(home).contains("Closed the Northwind deal today."));
        String david = FeedScreen.token("david.kim@acme.example", "David-2024");
        FeedScreen.call("PUT", "workmates-post/post-4/update", "{\"content\":\"Closed the Northwind deal, signed today.\"}", david);
        assertTrue(FeedScreen.waitFor(home, "Closed the Northwind deal, signed today."));

        String ben = FeedScreen.token("ben.ortiz@acme.example", "Ben-2024");
        // The DELETE must answer with a 204 status before the feed is checked at all.
        assertTrue(FeedScreen.call("DELETE", "workmates-post/post-2", null, ben).startsWith("204"));
        // The assertion below repeats this condition, so a wait that ends without the text
        // disappearing still fails the test.
        AppDriver.followUntil(home, a -> !FeedScreen.texts(a).contains("Release 4.2 is out. Thanks everyone who helped test it!"), 0, 60000);
        assertFalse(FeedScreen.texts(home).contains("Release 4.2 is out. Thanks everyone who helped test it!"));
    }
}
