/*
 * Drives a Microsoft sign-in for an existing user. The sign-in screen opens the web login, the
 * test feeds the web view the redirect that login would send, and the app reaches Home signed in.
 */
package drataren.workmates.account;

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
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.activity.ExternalWebRequestActivity;

/** Sign in with Microsoft; the login page's redirect is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class MicrosoftSignInTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void microsoftLoginRedirectSignsIn() {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        AppDriver.tap(intro.findViewById(R.id.btnLoginOffice));
        Activity web = AppDriver.followTo(intro, ExternalWebRequestActivity.class);
        // The web screen receives the authorize address in its "$url" extra.
        assertTrue(web.getIntent().getStringExtra("$url").startsWith("https://login.microsoftonline.com/common/oauth2/v2.0/authorize"));
        AccountSteps.redirect(web, R.id.wvRequest, "https://login.microsoftonline.com/common/oauth2/nativeclient?code="
                + AccountSteps.idToken("preferred_username", "ben.ortiz@acme.example"));
        assertTrue(web.isFinishing());
        AccountSteps.resume(intro);
        Activity home = AppDriver.followTo(intro, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        // The ID token names only the address, so this first name comes from the user the backend
        // holds for it.
        assertEquals("Ben", AuthenticationStore.getUser().firstName);
    }
}
