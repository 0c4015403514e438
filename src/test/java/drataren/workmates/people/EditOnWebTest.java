/*
 * Runs on a TestTenantRule built from the Workmates plan entry and an Onboard one. Alice opens
 * David's (emp-4) profile, picks Edit on web from the menu dialog and lands in WebRequestActivity.
 * There its "$url" must be the API root with API_PATH replaced by the profile's edit path, and its
 * "$cookie" must contain the session token. The page is then fetched directly: with the cookie it
 * must return 200 and the edit form with David's name, and without it 401. Last, See On Web must
 * open the same URL.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** On a tenant of another plan than Workmates, "Edit on web" and the profile's "See On Web" open the profile's web page with the session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EditOnWebTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule("\"subscriptionPlan\": \"Workmates\"", "\"subscriptionPlan\": \"Onboard\"");

    @Test
    public void editOnWebOpensTheProfilePageWithTheSession() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "David Kim");
        People.tapMenu(detail, R.id.mnuEditProfile);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnEditOnWeb).findViewById(R.id.btnEditOnWeb));
        Activity web = AppDriver.followTo(detail, WebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        // Builds the expected URL by replacing the API path in the api.root property with
        // /web/employee/emp-4/edit.
        assertEquals(System.getProperty("api.root").replace(BackendServer.API_PATH, "/web/employee/emp-4/edit"), url);
        String cookie = web.getIntent().getStringExtra("$cookie");
        assertTrue(cookie, cookie.contains(drataren.workmates.account.store.AuthenticationStore.getApiToken()));
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        page.setRequestProperty("Cookie", cookie);
        // getResponseCode sends the request with the session cookie.
        assertEquals(200, page.getResponseCode());
        String html = new String(page.getInputStream().readAllBytes(), "UTF-8");
        // value="David" shows the form is filled with David's own profile.
        assertTrue(html, html.contains("Edit profile") && html.contains("value=\"David\""));
        // A fresh connection with no Cookie header must be refused with 401.
        assertEquals("no session, no page", 401, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        // the profile's own "See On Web" opens the same page
        web.finish();
        AppDriver.tap(detail.findViewById(R.id.seeOnWebView));
        web = AppDriver.followTo(detail, WebRequestActivity.class);
        // Compares against the URL taken from the Edit on web intent.
        assertEquals(url, web.getIntent().getStringExtra("$url"));
    }
}
