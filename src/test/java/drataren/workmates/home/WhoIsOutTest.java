/*
 * Robolectric tests of the who-is-out flow. Each test signs in through AppDriver, taps the
 * dashboard's people-out view and checks the screen the app opens. Both tests share the one
 * BackendRule that the class rule holds. The first follows the time-off path to
 * TimeOffPeopleLeaveActivity, switches between its today and upcoming tabs, and checks the pinned
 * day header's colours. The second first edits backend data: it turns time off off in the tenant
 * settings and posts a leave status over HTTP. Only then does it sign in, so the app takes the
 * PeopleOutActivity path instead.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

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
import drataren.workmates.people.ui.PeopleOutActivity;
import drataren.workmates.timeOff.ui.TimeOffPeopleLeaveActivity;
import drataren.workmates.timeOff.ui.TimeOffUpcomingAdapter;

/** Who is out of office today and soon. */
@RunWith(RobolectricTestRunner.class)
public class WhoIsOutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void whoIsOutShowsTodayAndTheComingDays() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        // Waiting for the dashboard's summary text makes sure the people-out data has loaded
        // before the tap opens the screen.
        HomeSteps.waitForTexts(home, "person out today");
        AppDriver.tap(home.findViewById(R.id.peopleOutView));
        Activity out = AppDriver.followTo(home, TimeOffPeopleLeaveActivity.class);
        HomeSteps.waitForTexts(out, "Ben Ortiz");
        // today: Ben's approved vacation; David's pending request does not count
        List<String> today = AppDriver.visibleTexts(out.findViewById(R.id.recyclerViewToday));
        assertTrue(today.toString(), today.contains("Ben Ortiz") && today.contains("Vacation") && !today.contains("David Kim"));
        // The count badge must read 1, because only the single approved absence counts for today.
        assertEquals("1", ((android.widget.TextView) out.findViewById(R.id.txtNumber)).getText().toString());
        // Today shows today's list alone
        assertFalse("Today shows the upcoming list: " + AppDriver.visibleTexts(out), out.findViewById(R.id.recyclerViewUpcoming).isShown());
        // the coming days: Ben is still out tomorrow
        AppDriver.tap(((android.view.ViewGroup) out.findViewById(R.id.indPersonOut)).getChildAt(1));
        // The wait polls the app until the upcoming list holds the expected row, and fails after
        // 60 s.
        AppDriver.followUntil(out, a -> AppDriver.visibleTexts(a.findViewById(R.id.recyclerViewUpcoming)).contains("Ben Ortiz"), 0, 60000);
        assertTrue(out.findViewById(R.id.upcomingGroupView).isShown());
        assertTrue(AppDriver.visibleTexts(out.findViewById(R.id.recyclerViewUpcoming)).contains("Ben Ortiz"));
        assertFalse("Upcoming shows today's list: " + AppDriver.visibleTexts(out), out.findViewById(R.id.recyclerViewToday).isShown());
        // the pinned day header, drawn over the rows scrolled under it, hides them: a solid background its words read on
        androidx.recyclerview.widget.RecyclerView upcoming = out.findViewById(R.id.recyclerViewUpcoming);
        // A fresh header is built through the adapter rather than found on screen, so its styling
        // is checked whatever the scroll position.
        android.view.View header = ((TimeOffUpcomingAdapter) upcoming.getAdapter()).onCreateHeaderViewHolder(upcoming).itemView;
        assertTrue("header background " + header.getBackground(), header.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int background = ((android.graphics.drawable.ColorDrawable) header.getBackground()).getColor();
        // Alpha 255 means fully opaque, so rows scrolled under the pinned header cannot show
        // through it.
        assertEquals(255, android.graphics.Color.alpha(background));
        int words = ((android.widget.TextView) header.findViewById(R.id.txtTitle)).getCurrentTextColor();
        // 4.5:1 is the WCAG AA minimum contrast for normal text. calculateContrast returns a ratio
        // from 1 (the same colour twice) to 21 (black on white).
        assertTrue(Integer.toHexString(words) + " on " + Integer.toHexString(background), androidx.core.graphics.ColorUtils.calculateContrast(words, background) >= 4.5);
        // Close closes who is out
        AppDriver.tap(out.findViewById(R.id.btnClose));
        // isFinishing turns true once the close tap has asked the activity to finish, without
        // waiting for it to be destroyed.
        assertTrue(out.isFinishing());
    }

    @Test
    public void withoutTimeOffUpcomingListsALaterLeaveStatus() throws java.io.IOException {
        // David's company has no time off: who is out comes from the leave statuses
        backend.BackendData data = BackendRule.server().getData();
        // The settings object is read, changed in one key and written back whole, so the tenant's
        // other application settings stay as they were.
        JsonObject david = data.findEmployee("emp-4");
        JsonObject app = data.settings(david).getAsJsonObject("tenant").getAsJsonObject("applicationSettings");
        app.addProperty("isTimeOffEnabled", false);
        data.updateSetting(david, "tenant", "applicationSettings", app);

        // Chloe works remote today; David has set his own remote days three weeks from now
        java.time.LocalDate leaving = java.time.LocalDate.now().plusDays(21), returning = leaving.plusDays(1);
        // The leave status is posted straight to the api root before the app signs in, so the
        // app's first load already includes it. The token comes from a backend login as the same
        // user.
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("api.root") + "leave-status").openConnection();
        post.setRequestMethod("POST");
        post.setRequestProperty("Mobile_AuthToken", data.login("david.kim@acme.example", "David-2024", "test").get("token").getAsString());
        post.setRequestProperty("Content-Type", "application/json");
        post.setDoOutput(true);
        // LocalDate prints as ISO yyyy-MM-dd, and appending T00:00:00.000Z makes both ends
        // midnight UTC timestamps.
        post.getOutputStream().write(("{\"status\": \"Remote\", \"leavingOn\": \"" + leaving + "T00:00:00.000Z\", \"returningOn\": \""
                + returning + "T00:00:00.000Z\"}").getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Asserting 200 here stops the test at once if the backend rejected the post, rather than
        // letting it time out later on the screen.
        assertEquals(200, post.getResponseCode());
        Activity home = drataren.workmates.task.Screens.signIn("david.kim@acme.example", "David-2024");
        // The US locale keeps the month abbreviation English whatever the machine's locale. The
        // screen is expected to show the range as these two dates joined by " - ".
        java.time.format.DateTimeFormatter shown = java.time.format.DateTimeFormatter.ofPattern("MMM dd", java.util.Locale.US);
        HomeSteps.waitForTexts(home, "person out today");
        AppDriver.tap(home.findViewById(R.id.peopleOutView));
        // With time off disabled, the tap opens PeopleOutActivity rather than the time-off screen
        // the first test reaches.
        Activity out = AppDriver.followTo(home, PeopleOutActivity.class);
        List<String> today = HomeSteps.waitForTexts(out, "Chloe Nguyen");
        assertTrue(today.toString(), today.contains("Chloe Nguyen") && !today.contains("David Kim"));
        AppDriver.tap(((android.view.ViewGroup) out.findViewById(R.id.indPersonOut)).getChildAt(1));
        AppDriver.followUntil(out, a -> AppDriver.visibleTexts(a).contains("David Kim"), 0, 60000);
        List<String> upcoming = AppDriver.visibleTexts(out);
        // The upcoming tab must show the signed-in user with the exact date range posted above,
        // and must no longer show the member who is out only today.
        assertTrue(upcoming.toString(), upcoming.contains("David Kim") && upcoming.contains(leaving.format(shown) + " - " + returning.format(shown)) && !upcoming.contains("Chloe Nguyen"));
    }
}
