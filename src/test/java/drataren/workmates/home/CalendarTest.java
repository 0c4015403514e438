/*
 * Opens More and waits for the calendar row to be shown, then taps it and checks the URL and
 * session cookie handed to the web activity. It then fetches that page directly, once with the
 * cookie and once without it.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** More > Calendar opens the company calendar page with the session. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void calendarRowOpensTheCalendarPage() throws Exception {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        // The row counts as ready only when it exists and isShown is true, so the tap never lands
        // on a tab that is not laid out yet.
        AppDriver.followUntil(home, a -> a.findViewById(R.id.calendarView) != null && a.findViewById(R.id.calendarView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.calendarView));
        Activity web = AppDriver.followTo(home, WebRequestActivity.class);
        // The in-app browser gets the page and the cookie as the "$url" and "$cookie" intent
        // extras; the test reads them instead of loading a WebView.
        String url = web.getIntent().getStringExtra("$url"), cookie = web.getIntent().getStringExtra("$cookie");
        assertEquals(BackendRule.server().getUrl() + "/web/calendar", url);
        // page returns the status code, a space and then the body, which is why the checks use
        // startsWith("200 ") and startsWith("401 ").
        String page = HomeSteps.page(url, cookie);
        assertTrue(page, page.startsWith("200 ") && page.contains("Company calendar") && page.contains("Winter Party"));
        // without the session the page is refused
        assertTrue(HomeSteps.page(url, null).startsWith("401 "));
    }
}
