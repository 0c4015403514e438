/*
 * Drives ADP sign-in from the introduction screen. It checks the authorize address handed to the
 * login screen, then feeds the login web view two redirects. Only the redirect to the app's
 * callback with a code may close that screen. The introduction screen is then resumed by hand and
 * followed to Home, with the user loaded.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import drataren.workmates.account.ui.ADPLoginActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** Sign in with ADP; ADP's login page and its redirect are played by the test. */
@RunWith(RobolectricTestRunner.class)
public class AdpSignInTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void adpLoginRedirectSignsIn() {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        AppDriver.tap(intro.findViewById(R.id.btnLoginAdp));
        Activity adp = AppDriver.followTo(intro, ADPLoginActivity.class);
        // The page address is read from the first intent extra, whatever its key, and must be the
        // OAuth authorize endpoint carrying the mobile state value.
        String page = String.valueOf(adp.getIntent().getExtras().get(adp.getIntent().getExtras().keySet().iterator().next()));
        assertTrue(page, page.startsWith("https://accounts.adp.com/auth/oauth/v2/authorize") && page.contains("state=Mobile-Adp"));
        // a link on ADP's page to another site, with a code of its own, is no sign-in result
        AccountSteps.redirect(adp, R.id.wvAdpLogin, "https://onboarding.adp.com/help?code=welcome");
        // A code parameter on another host's address leaves the login screen open.
        assertFalse(adp.isFinishing());
        // The callback's code is an ID token built by AccountSteps.idToken for the employee's
        // e-mail.
        AccountSteps.redirect(adp, R.id.wvAdpLogin, "https://workmates.example/adp/callback?code="
                + AccountSteps.idToken("email", "david.kim@acme.example"));
        assertTrue(adp.isFinishing());
        // The test resumes the introduction screen itself, as the host would once the login screen
        // closes, so it can go on to Home.
        AccountSteps.resume(intro);
        Activity home = AppDriver.followTo(intro, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("David", AuthenticationStore.getUser().firstName);
    }
}
