/*
 * Drives the upcoming-leave screen under Robolectric against the backend that BackendRule serves,
 * on a 1600dp-tall screen so more rows of the list fit at once. Each test signs in, opens the
 * screen through its static startActivity from the home activity, and reads the texts it shows.
 * The first test checks that a future vacation is listed while a past sick day is not. The second
 * files one more vacation day directly with the backend and checks that a refresh brings it onto
 * the open screen.
 */
package drataren.workmates.timeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.Screens;
import drataren.workmates.task.StandIn;
import drataren.workmates.timeOff.ui.TimeOffFutureLeaveActivity;

/**
 * My upcoming leave. Nothing in the app starts this screen; the test starts it through its
 * own startActivity, as its caller would, once signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UpcomingLeaveTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aliceSeesHerApprovedVacationButNotHerPastSickDay() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        TimeOffFutureLeaveActivity.startActivity(home);
        Activity upcoming = AppDriver.followTo(home, TimeOffFutureLeaveActivity.class);
        // The wait for a "Vacation" text makes sure the list has loaded before the absence of
        // "Sick Leave" is checked; without it, an empty list would pass.
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(upcoming, "Vacation"));
        assertTrue(texts.toString(), !texts.contains("Sick Leave"));
    }

    @Test
    public void pullToRefreshShowsLeaveFiledMeanwhile() throws Exception {
        Activity home = Screens.signIn("alice.carter@acme.example", "Alice-2024");
        TimeOffFutureLeaveActivity.startActivity(home);
        Activity upcoming = AppDriver.followToText(AppDriver.followTo(home, TimeOffFutureLeaveActivity.class), "Vacation");
        // Counts the exact "Vacation" entries now, so the later check needs one more rather than a
        // fixed total.
        int before = Collections.frequency(AppDriver.visibleTexts(upcoming), "Vacation");
        // Alice files one more day of vacation elsewhere (on the web), then pulls the list down
        String day = java.time.LocalDate.now().plusDays(40) + "T00:00:00.000Z";
        JsonObject entry = new JsonObject(), leave = new JsonObject();
        entry.addProperty("selectedNumberOfDays", 1);
        entry.addProperty("selectedStartHour", 0);
        entry.addProperty("selectedEndHour", 0);
        leave.addProperty("timeOffTypeId", "tot-vac");
        leave.addProperty("startDate", day);
        leave.addProperty("endDate", day);
        leave.add("dateEntries", new JsonArray());
        leave.getAsJsonArray("dateEntries").add(entry);
        StandIn.post("alice.carter@acme.example", "Alice-2024", "time-off/v2/create", leave);
        // mListener is the private field where SwipeRefreshLayout keeps the listener the screen
        // registered; calling its onRefresh runs what a pull-down would, without simulating the
        // gesture.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(upcoming.findViewById(R.id.swipeRefreshLayout))).onRefresh();
        AppDriver.followUntil(upcoming, a -> Collections.frequency(AppDriver.visibleTexts(a), "Vacation") > before, 0, 20000);
        assertEquals(before + 1, Collections.frequency(AppDriver.visibleTexts(upcoming), "Vacation"));
    }
}
