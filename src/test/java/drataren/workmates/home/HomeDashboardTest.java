/*
 * Holds two home-screen tests. The first waits for the widgets' texts, checks the data of each
 * widget and the out-today count, then taps the avatar on the Post widget's current page to open a
 * profile. The second turns the tenant's isHomepageEnabled setting off in the backend's data
 * before sign-in, so the feed comes up first, and checks that back from More returns to it. shows
 * decides which tab is on screen by finding a fragment of the given type whose view is shown.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.BirthdayListActivity;
import drataren.workmates.home.ui.CompanyEventItemView;
import drataren.workmates.kotlin.feed.ui.FilterFeedFragment;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.setting.ui.MoreFragment;
import drataren.workmates.timeOff.ui.TimeOffPeopleLeaveActivity;

/** The home dashboard's widgets show the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void eachWidgetShowsTheStandInsData() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        List<String> texts = HomeSteps.waitForTexts(home, "Office closed on Friday", "Winter Party", "Birthday", "Ben");
        // announcements, posts, kudos, the company event, time off and birthdays / anniversaries
        assertTrue(texts.toString(), texts.containsAll(List.of("Office closed on Friday", "Release 4.2 is out. Thanks everyone who helped test it!",
                "For chasing down the crash before the release.", "Winter Party", "2 people are going", "Vacation",
                "Ben Ortiz", "9th Work Anniversary")));
        // Ben's approved vacation covers today: one person is out (not "0")
        int out = texts.indexOf("person out today");
        // This relies on the number being a separate text just before the "person out today" label
        // in visible-text order.
        assertEquals(texts.toString(), "1", texts.get(out - 1));

        // the Post widget's page shows Ben's two-line post, and its avatar opens his profile
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.wgPost).findViewById(R.id.viewPager);
        // The ViewPager also keeps neighbouring pages as children; the current page is the one
        // whose left edge equals the pager's scroll offset. If no page matches, page stays null
        // and the tap throws.
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        AppDriver.tap(page.findViewById(R.id.imgProfile));
        // The profile screen counts as reached only once it shows the expected full name.
        AppDriver.followToText(AppDriver.followTo(home, PeopleDetailActivity.class), "Ben Ortiz");
    }

    @Test
    public void withTheHomePageOffBackFromAnotherTabReturnsToTheFeed() {
        backend.BackendData data = BackendRule.server().getData();
        // The setting is written to the employee's record in the backend data before sign-in, so
        // the app reads it while starting up.
        data.updateSetting(data.findEmployee("emp-2"), "tenant", "isHomepageEnabled", new JsonPrimitive(false));
        Activity home = drataren.workmates.task.Screens.signIn("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.followUntil(home, a -> shows(a, FilterFeedFragment.class), 0, 60000);

        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> shows(a, MoreFragment.class), 0, 60000);
        // back on a tab goes to the first tab, the feed
        home.onBackPressed();
        // onBackPressed is called directly, and following the activity afterwards lets the
        // fragment switch take effect before the asserts.
        AppDriver.follow(home, 500);
        assertTrue(shows(home, FilterFeedFragment.class));
        assertFalse(shows(home, MoreFragment.class));
    }

    /**
     * A fragment that is added but whose view is not shown does not count, so tabs kept in the
     * manager while another is on screen read as false.
     */
    private static boolean shows(Activity activity, Class<?> type) {
        for (androidx.fragment.app.Fragment fragment : ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment) && fragment.getView() != null && fragment.getView().isShown())
                return true;
        return false;
    }
}
