package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** J011: a privacy policy newer than the one the user accepted is shown, and accepting it lets the user on. */
@RunWith(RobolectricTestRunner.class)
public class PolicyAcceptTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void acceptingTheNewPolicyLetsTheUserOn() throws Exception {
        String token = AccountSteps.token("farah.haddad@acme.example", "Farah-2024");
        assertEquals(406, AccountSteps.status("GET", "home-page/latest-posts?pageSize=5", token));
        Activity home = AppDriver.signIn("farah.haddad@acme.example", "Farah-2024");
        Dialog policy = AccountSteps.policyDialog(home);
        assertTrue(AppDriver.visibleTexts(policy.getWindow().getDecorView()).contains(home.getString(R.string.privacy_policy_title)));
        policy.findViewById(R.id.btnMain).performClick();
        AppDriver.followUntil(home, a -> !policy.isShowing(), 0, 60000);
        assertTrue(AuthenticationStore.isAuthenticated());
        assertEquals(200, AccountSteps.status("GET", "home-page/latest-posts?pageSize=5", token));
        AppDriver.followToText(home, "Office closed on Friday");
        assertTrue(AppDriver.visibleTexts(home).contains("Office closed on Friday"));
    }
}
