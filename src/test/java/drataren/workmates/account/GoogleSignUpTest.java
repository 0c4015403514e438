/*
 * Takes the same Google path as the sign-in test, but the account picked on Google's screen
 * differs from the typed address and has no user in the backend. The app leads it through terms
 * and conditions, read once loading ends, then a profile form with first and last name. Saving
 * lands on Home signed in as the new user. The backend's account lookup must then report the
 * address as existing.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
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

/** Sign up with Google: a Google account that has no user here signs up (terms, profile) and then signs in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void googleAccountWithoutAUserSignsUp() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("chloe.nguyen@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.btnLoginGoogle) != null, 0, 60000);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnLoginGoogle).findViewById(R.id.btnLoginGoogle));
        // on Google's screen the user picks another account, which has no user here
        AccountSteps.googlePicks(intro, "jack.moss@acme.example");

        Activity terms = AppDriver.followTo(intro, TermConditionActivity.class);
        // The terms web text is read only after the loading indicator hides, up to 60000 ms.
        AppDriver.followUntil(terms, a -> !((LoadingIndicator) a.findViewById(R.id.loadIndicator)).isShow(), 0, 60000);
        assertTrue(AccountSteps.webText(terms).contains("Use the workplace app for work-related communication only."));
        AppDriver.tap(terms.findViewById(R.id.btnAccept));
        // Accepting the terms leads to the profile form, where only the first and last name are
        // filled before saving.
        Activity profile = AppDriver.followTo(terms, CreateProfileActivity.class);
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Jack");
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Moss");
        AppDriver.tap(profile.findViewById(R.id.btnSave));
        Activity home = AppDriver.followTo(profile, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Jack", AuthenticationStore.getUser().firstName);
        // The account query is sent without a token, and its exists flag must be true for the
        // picked address after sign-up.
        assertTrue(AccountSteps.call("GET", "account?email=jack.moss@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());
    }
}
