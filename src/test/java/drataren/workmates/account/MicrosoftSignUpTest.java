/*
 * Drives a Microsoft sign-up for an address that has no account yet. termsFor repeats the login up
 * to the loaded terms screen. The test declines once and checks that no account was made. It then
 * accepts, fills in the profile and checks Home, the signed-in user and the new account at the
 * backend.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.company.ui.TermConditionActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.activity.ExternalWebRequestActivity;

/** Sign up with Microsoft: a Microsoft account that has no user here declines the terms once, then signs up (terms, profile) and signs in; the login page's redirect is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class MicrosoftSignUpTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void microsoftAccountWithoutAUserSignsUp() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        // declining the terms goes back to the sign-in screen and signs up no one
        Activity terms = termsFor(intro);
        AppDriver.tap(terms.findViewById(R.id.txtDecline));
        intro = AppDriver.followTo(terms, IntroductionActivity.class);
        assertFalse(AccountSteps.call("GET", "account?email=mia.lopez@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());

        terms = termsFor(intro);
        // The terms' text is read from the screen's web content, which termsFor has already waited
        // to load.
        assertTrue(AccountSteps.webText(terms).contains("Use the workplace app for work-related communication only."));
        AppDriver.tap(terms.findViewById(R.id.btnAccept));
        Activity profile = AppDriver.followTo(terms, CreateProfileActivity.class);
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Mia");
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Lopez");
        AppDriver.tap(profile.findViewById(R.id.btnSave));
        Activity home = AppDriver.followTo(profile, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Mia", AuthenticationStore.getUser().firstName);
        // The same query answered false after the decline, which shows that accepting is what made
        // the account.
        assertTrue(AccountSteps.call("GET", "account?email=mia.lopez@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());
    }

    /** Signs in with Microsoft from the sign-in screen; the terms screen of the sign-up, loaded. */
    private static Activity termsFor(Activity intro) {
        AppDriver.tap(intro.findViewById(R.id.btnLoginOffice));
        Activity web = AppDriver.followTo(intro, ExternalWebRequestActivity.class);
        // The redirect to nativeclient, with an ID token as its code, is what the login page sends
        // back after a successful login.
        AccountSteps.redirect(web, R.id.wvRequest, "https://login.microsoftonline.com/common/oauth2/nativeclient?code="
                + AccountSteps.idToken("preferred_username", "mia.lopez@acme.example"));
        // The redirect finishes the web screen, and the sign-in screen must be resumed before it
        // goes on to the terms.
        AccountSteps.resume(intro);
        Activity terms = AppDriver.followTo(intro, TermConditionActivity.class);
        // Returning only after the loading indicator hides means callers never read the text or
        // tap Accept or Decline before the terms have loaded.
        AppDriver.followUntil(terms, a -> !((LoadingIndicator) a.findViewById(R.id.loadIndicator)).isShow(), 0, 60000);
        return terms;
    }
}
