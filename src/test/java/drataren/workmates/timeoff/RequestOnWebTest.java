/*
 * Checks that on a tenant with custom time-off fields, adding time off from the home widget hands
 * the user to a web form. The test reads the url and session cookie the app passes to the web
 * screen. It fetches the form without and with the cookie, then posts a vacation day through
 * Screens.page as the browser would. It then checks that the app's request list and the backend
 * both show the new pending request.
 */
package drataren.workmates.timeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.task.Screens;
import drataren.workmates.task.StandIn;

/** On a tenant with custom time-off fields, the home widget's add opens the web form, which files the request. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RequestOnWebTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void addOnTheHomeWidgetOpensTheWebFormThatFilesTheRequest() throws Exception {
        Activity home = Screens.signIn("david.kim@acme.example", "David-2024");
        AppDriver.followUntil(home, a -> a.findViewById(R.id.addTimeOffView) != null && a.findViewById(R.id.addTimeOffView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.addTimeOffView));
        Activity web = AppDriver.followTo(home, WebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        String cookie = web.getIntent().getStringExtra("$cookie");
        // The app must point the web screen at the backend's own create page.
        assertEquals(BackendRule.server().getUrl() + "/web/time-off/create", url);
        // Without the cookie the page answers 401, so the cookie the app passes is what authorizes
        // the form.
        assertTrue(Screens.page(url, null, null).startsWith("401 "));
        String page = Screens.page(url, cookie, null);
        // The form lists Vacation but not Floating Holiday, so only some types are offered there.
        assertTrue(page, page.startsWith("200 ") && page.contains("Vacation") && !page.contains("Floating Holiday"));

        // the user fills in a weekday two months on and submits
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.add(Calendar.MONTH, 2);
        while (day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
            day.add(Calendar.DAY_OF_MONTH, 1);
        // The formatter uses UTC like the Calendar, so the posted day is the same day that was
        // computed.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = iso.format(day.getTime());
        // The body is form-encoded, so the plus sign is a space and the stored description reads
        // Family visit.
        page = Screens.page(url, cookie, "timeOffTypeId=tot-vac&startDate=" + date + "&endDate=" + date + "&description=Family+visit");
        assertTrue(page, page.startsWith("200 "));
        // Finishing the web screen returns the user to the app, as closing the form would.
        web.finish();

        // the app shows it among his requests, and the stand-in holds it
        SimpleDateFormat shown = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // The display format matches the list rows, in UTC, so the new day's row text can be
        // matched exactly.
        shown.setTimeZone(TimeZone.getTimeZone("UTC"));
        Activity requests = AppDriver.followToText(Screens.timeOff(home), shown.format(day.getTime()));
        assertTrue(AppDriver.visibleTexts(requests).toString(), AppDriver.visibleTexts(requests).contains(shown.format(day.getTime())));
        // The request is looked up among pending ones; the raw JSON must hold both the start date
        // and the description.
        String mine = StandIn.get("david.kim@acme.example", "David-2024", "time-off-request?pageIndex=0&pageSize=20&approvalStatus=Pending").toString();
        assertTrue(mine, mine.contains("\"startDate\":\"" + date) && mine.contains("Family visit"));
    }
}
