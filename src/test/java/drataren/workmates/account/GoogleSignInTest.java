/*
 * Types an employee's e-mail on the introduction screen, taps sign in and chooses Google in the
 * dialog that follows. AccountSteps.googlePicks answers Google's screen with the same account, and
 * the test expects Home with that employee signed in.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;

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
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** Sign in with Google; Google's sign-in screen is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void googleAccountOfAnEmployeeSignsIn() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("chloe.nguyen@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        // The sign-in choices come in a dialog; after waiting up to 60000 ms for it, its Google
        // button is found by id inside it.
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.btnLoginGoogle) != null, 0, 60000);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnLoginGoogle).findViewById(R.id.btnLoginGoogle));

        // Google's screen answers with the account the user picked
        AccountSteps.googlePicks(intro, "chloe.nguyen@acme.example");

        Activity home = AppDriver.followTo(intro, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        // The stored user's first name shows that the account picked on Google's screen was
        // matched to the employee.
        assertEquals("Chloe", AuthenticationStore.getUser().firstName);
    }
}
