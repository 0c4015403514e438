/*
 * Exercises feed-card shortcuts in three tests: a grouped birthday card and its first avatar, the
 * audience screen that a card's posting-to icon opens, and the member list of a post's channel.
 * Each test signs in through FeedScreen, finds a card by its text, taps one view inside it and
 * follows to the expected activity. The anniversary check builds its expected text from the
 * backend's employee data, so it holds on whatever day it runs.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneOffset;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kotlin.feed.ui.BundlePostActivity;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;

/** Who can see a post (from its feed card); one day's birthday posts come as one card that opens the bundle;
 *  the avatars of a bundle and of a kudos card open a profile. */
@RunWith(RobolectricTestRunner.class)
public class BundleTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aBundledBirthdayCardOpensEveryBirthdayOfThatDay() {
        Activity home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        List<String> feed = FeedScreen.texts(home);
        // Birthdays of the same day are grouped, so neither single-person text may appear in the
        // feed itself.
        assertFalse(feed.contains("It is David Kim's birthday!") || feed.contains("It is Ben Ortiz's birthday!"));
        // the bundle's first person opens his profile, whose posts tell his years at the company
        AppDriver.tap(FeedScreen.card(home, "It is David Kim and Ben Ortiz's birthday!").findViewById(R.id.imgFirstPerson));
        Activity david = AppDriver.followTo(home, PeopleDetailActivity.class);
        AppDriver.tap(david.findViewById(R.id.indicatorPost));
        // Counts whole years from the start date's first ten characters (its date part) to today
        // in UTC. For example, a start 21 years and one day ago gives 21, and one day short of 21
        // years gives 20.
        int years = Period.between(LocalDate.parse(BackendRule.server().getData().findEmployee("emp-4").get("startDate").getAsString()
                .substring(0, 10)), LocalDate.now(ZoneOffset.UTC)).getYears();
        // Builds the English ordinal suffix. A tens digit of 1 forces "th" (11th, 12th, 13th,
        // 111th). Otherwise the last digit picks from the table: 21 gives 21%100/10 = 2, then
        // table[1] = "st", so "21st"; 0 gives "0th".
        String ordinal = years + (years % 100 / 10 == 1 ? "th" : new String[]{"th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th"}[years % 10]);
        FeedScreen.waitFor(david, "It is David Kim's " + ordinal + " work anniversary!");
        assertTrue(FeedScreen.texts(david).toString(), FeedScreen.texts(david).contains("It is David Kim's " + ordinal + " work anniversary!"));
        // The feed is opened again for a second tap on the same card, this time on the card itself
        // rather than its first avatar.
        home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(FeedScreen.card(home, "It is David Kim and Ben Ortiz's birthday!"));
        Activity bundle = AppDriver.followTo(home, BundlePostActivity.class);
        // Waits until the bundle's list exists and holds more than two distinct texts, enough for
        // both birthday lines to be checked.
        AppDriver.followUntil(bundle, a -> FeedScreen.list(a) != null && FeedScreen.texts(a).size() > 2, 0, 60000);
        List<String> texts = FeedScreen.texts(bundle);
        assertTrue(texts.toString(), texts.contains("It is David Kim's birthday!"));
        assertTrue(texts.contains("It is Ben Ortiz's birthday!"));
    }

    @Test
    public void theAudienceOfAPostFromItsCard() {
        Activity home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        // Ben's post for Engineering alone, not opened before: its card holds it, the post screens' stores don't
        AppDriver.tap(FeedScreen.card(home, "Architecture review on Thursday, for the engineers.").findViewById(drataren.workmates.R.id.imgPostingTo));
        Activity audience = AppDriver.followTo(home, drataren.workmates.social.ui.SeePostActivity.class);
        audience = AppDriver.followToText(audience, "Engineering");
        assertTrue(AppDriver.visibleTexts(audience).contains("Who can see this post?"));
        // A department audience hides the everyone view, and the header shows a count and the
        // audience type.
        assertFalse(audience.findViewById(drataren.workmates.R.id.everyoneView).isShown());
        assertEquals("[1, Department]", AppDriver.visibleTexts(audience.findViewById(drataren.workmates.R.id.headerView)).toString());
        // turning the phone recreates the screen with the department's list
        audience.recreate();
        // recreate() replaces the activity instance, so the old reference goes stale. Waiting
        // until ApplicationState's current activity differs from it yields the new instance to
        // check.
        AppDriver.followUntil(audience, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        audience = AppDriver.followToText(drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity(), "Engineering");

        // back on the feed, David's post to everyone says so
        audience.onBackPressed();
        AppDriver.tap(FeedScreen.card(home, "Closed the Northwind deal today.").findViewById(drataren.workmates.R.id.imgPostingTo));
        audience = AppDriver.followTo(home, drataren.workmates.social.ui.SeePostActivity.class);
        // A post to everyone shows just the single label in the everyone view.
        assertEquals("[Everyone]", AppDriver.visibleTexts(audience.findViewById(drataren.workmates.R.id.everyoneView)).toString());

        // a kudos card's recipient opens his profile
        audience.onBackPressed();
        AppDriver.tap(FeedScreen.card(home, "Great first quarter with the new accounts.").findViewById(R.id.imgFirstPerson));
        AppDriver.followToText(AppDriver.followTo(home, PeopleDetailActivity.class), "David Kim");
    }

    @Test
    public void theMembersOfAPostsChannelShowMyOwnNameInBold() {
        Activity home = FeedScreen.open("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(FeedScreen.card(home, "Code freeze starts Monday.").findViewById(R.id.imgPostingTo));
        Activity audience = AppDriver.followToText(AppDriver.followTo(home, drataren.workmates.social.ui.SeePostActivity.class), "Engineering");
        // Tapping the first row of the audience list opens the people list for that audience.
        AppDriver.tap(((androidx.recyclerview.widget.RecyclerView) audience.findViewById(R.id.recyclerView)).getChildAt(0));
        Activity members = AppDriver.followUntil(AppDriver.followTo(audience, drataren.workmates.people.ui.peopleList.PeopleListActivity.class),
                a -> AppDriver.visibleTexts(a).containsAll(List.of("Ben Ortiz", "Chloe Nguyen")), 0, 60000);
        androidx.recyclerview.widget.RecyclerView list = members.findViewById(R.id.recyclerView);
        // Only rows laid out right now are checked. Each must be bold exactly when its name is the
        // signed-in user's, and the name serves as the failure message.
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(R.id.txtMain);
            assertEquals(name.getText().toString(), name.getText().toString().equals("Chloe Nguyen"), name.getTypeface() == android.graphics.Typeface.DEFAULT_BOLD);
        }
    }
}
