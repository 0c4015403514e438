/*
 * Checks that a first start with no saved user follows the launcher's chain to the sign-in screen,
 * with its e-mail field and sign-in button shown.
 */
package drataren.workmates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void firstStartWithNoSavedUserEndsOnTheSignInScreen() {
        // With no saved session, the launcher is expected to end on IntroductionActivity rather
        // than Home.
        Activity activity = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.edtEmail).isShown());
        assertTrue(activity.findViewById(R.id.btnSignIn).isShown());
    }
}
