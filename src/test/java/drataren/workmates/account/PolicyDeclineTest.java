package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;

/** J011: declining the newer privacy policy signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDeclineTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void decliningTheNewPolicySignsOut() throws Exception {
        Activity home = AppDriver.signIn("farah.haddad@acme.example", "Farah-2024");
        Dialog policy = AccountSteps.policyDialog(home);
        policy.findViewById(R.id.txtDecline).performClick();
        Dialog confirm = AppDriver.shownDialogWith(R.id.txtYes);
        confirm.findViewById(R.id.txtYes).performClick();
        Activity after = AppDriver.followTo(home, IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, after.getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
        // not accepted: the stand-in still asks for it
        String token = AccountSteps.token("farah.haddad@acme.example", "Farah-2024");
        assertEquals(406, AccountSteps.status("GET", "home-page/latest-posts?pageSize=5", token));
    }
}
