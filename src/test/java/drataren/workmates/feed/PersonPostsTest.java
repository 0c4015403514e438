/*
 * Walks from a feed card's author picture to that author's profile and its posts tab. It then
 * checks that the list shown there holds that author's posts and not another author's. Each step
 * hands the newly opened activity to the next, so the assertions read the profile activity rather
 * than the feed.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;

/** A person's posts, from the author's picture on a feed card to the posts tab of the profile. */
@RunWith(RobolectricTestRunner.class)
public class PersonPostsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theProfilesPostsTabListsOnlyThatPersonsPosts() {
        Activity home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(FeedScreen.card(home, "Closed the Northwind deal today.").findViewById(R.id.imgMain));
        Activity profile = AppDriver.followTo(home, PeopleDetailActivity.class);
        AppDriver.tap(profile.findViewById(R.id.indicatorPost));
        // Right after the tab tap the list may be absent or still filling. Waiting for one known
        // post of the author keeps the assertions from reading a partial list.
        AppDriver.followUntil(profile, a -> FeedScreen.list(a) != null
                && FeedScreen.texts(a).contains("Where should we hold the winter party?"), 0, 60000);
        List<String> texts = FeedScreen.texts(profile);
        assertTrue(texts.toString(), texts.contains("Closed the Northwind deal today."));
        assertTrue(texts.contains("Our product launch video."));
        // A post by a different author must be missing, or the tab would not be filtering by
        // person.
        assertFalse(texts.contains("Release 4.2 is out. Thanks everyone who helped test it!"));
    }
}
