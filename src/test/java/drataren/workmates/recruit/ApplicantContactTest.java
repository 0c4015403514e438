/*
 * Signs in as a hiring manager, opens a job's applicant list and drives one applicant's row and
 * its more menu. Tapping the row starts WebRequestActivity, and the URL and cookie it receives are
 * fetched here over plain HTTP, with and without the cookie, so the test shows the cookie is what
 * grants the page. Call and message start intents that carry the phone number. Email instead opens
 * a second web page under the applicant's URL.
 */
package drataren.workmates.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** An applicant opens on the web, or an e-mail to them; call and text hand the number to the dialer and SMS apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ApplicantContactTest {
    /**
     * A class rule, so one backend serves the whole class, and BackendRule.server() gives the base
     * URL the app is expected to use.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void anApplicantOpensOnTheWebAndIsCalledTextedAndMailed() throws Exception {
        Activity recruit = Recruit.open("ben.ortiz@acme.example", "Ben-2024", "Robotics Engineer");
        AppDriver.tap(Recruit.row(recruit, "Robotics Engineer"));
        // Recruit.until returns the activity it followed to, so the reassignment keeps later taps
        // on the applicant list rather than the job list.
        recruit = Recruit.until(recruit, List.of("Nora Lindqvist"), List.of());
        // Both expected web URLs are built from this: the row's page adds only the query, and the
        // e-mail page adds "/email" before it.
        String base = BackendRule.server().getUrl() + "/web/recruit/applicant/app-1";

        AppDriver.tap(Recruit.row(recruit, "Nora Lindqvist"));
        Activity web = AppDriver.followTo(recruit, WebRequestActivity.class);
        // The in-app browser is told what to load only through these two intent extras, so reading
        // them checks what it would request.
        String url = web.getIntent().getStringExtra("$url"), cookie = web.getIntent().getStringExtra("$cookie");
        assertEquals(base + "?hideNavigationBar=true", url);
        String page = page(url, cookie);
        assertTrue(page, page.startsWith("200 ") && page.contains("Nora Lindqvist") && page.contains("Robotics Engineer"));
        // The same URL fetched with no Cookie header is answered 401, so the 200 above depends on
        // the session cookie the app passed along.
        assertTrue(page(url, null).startsWith("401 "));

        AppDriver.tap(Recruit.row(recruit, "Nora Lindqvist").findViewById(R.id.imgMore));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnCall).findViewById(R.id.btnCall));
        // Robolectric records the started intent instead of opening a dialer, and
        // getNextStartedActivity takes it off that record.
        Intent call = shadowOf(recruit).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Nora's phone, +1 617 555 0150, reaches the dialer whole
        assertEquals("+1 6175550150", call.getData().getSchemeSpecificPart());

        AppDriver.tap(Recruit.row(recruit, "Nora Lindqvist").findViewById(R.id.imgMore));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnMessage).findViewById(R.id.btnMessage));
        Intent sms = shadowOf(recruit).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS intent carries the number in the same form as the dialer's, so both buttons read
        // one stored phone value.
        assertEquals("+1 6175550150", sms.getData().getSchemeSpecificPart());

        AppDriver.tap(Recruit.row(recruit, "Nora Lindqvist").findViewById(R.id.imgMore));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnEmail).findViewById(R.id.btnEmail));
        web = AppDriver.followTo(recruit, WebRequestActivity.class);
        url = web.getIntent().getStringExtra("$url");
        assertEquals(base + "/email?hideNavigationBar=true", url);
        // The cookie is read again from the newly started activity rather than reused, so this
        // checks that the e-mail path also hands over a session.
        page = page(url, web.getIntent().getStringExtra("$cookie"));
        assertTrue(page, page.startsWith("200 ") && page.contains("nora.lindqvist@mail.example"));
    }

    /** The page's status and text, fetched with the cookie as the in-app browser sends it. */
    private static String page(String url, String cookie) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // The header is set only for a non-null cookie, which is how page(url, null) makes an
        // unauthenticated request.
        if (cookie != null) connection.setRequestProperty("Cookie", cookie);
        int status = connection.getResponseCode();
        // HttpURLConnection throws from getInputStream on an error status, so a status of 400 or
        // above is read from the error stream, which may be null when the response has no body.
        java.io.InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        // The status comes first, then a space, so callers can test with startsWith("200 "). A 401
        // with no body gives "401 ".
        return status + " " + (in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
    }
}
