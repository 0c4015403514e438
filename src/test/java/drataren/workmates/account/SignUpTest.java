package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.company.ui.PrivacyPolicyActivity;
import drataren.workmates.home.ui.GateWayActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.LoadingIndicator;

/** J008 (and J010 from the mailed link on): create an account from the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void createAnAccountThenItSignsIn() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("henry.wu@acme.example");
        intro.findViewById(R.id.btnSignUp).performClick();
        AppDriver.followUntil(intro, a -> AccountSteps.shown(a, R.id.viewVerifyEmail), 0, 20000);
        assertTrue(AppDriver.visibleTexts(intro).contains("henry.wu@acme.example"));
        Uri link = Uri.parse(AccountSteps.lastMailedLink("henry.wu@acme.example"));
        assertEquals("signup", link.getHost());

        // the link from the e-mail
        Activity policy = AppDriver.followTo(AppDriver.start(GateWayActivity.class, new Intent(Intent.ACTION_VIEW, link), 500),
                PrivacyPolicyActivity.class);
        Activity profile = AppDriver.followUntil(policy, a -> {
            if (a instanceof PrivacyPolicyActivity && !((LoadingIndicator) a.findViewById(R.id.loadIndicator)).isShow())
                a.findViewById(R.id.btnAccept).performClick();
            return a instanceof CreateProfileActivity;
        }, 300, 20000);
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Henry");
        assertTrue(!profile.findViewById(R.id.btnSave).isEnabled());
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Wu");
        profile.findViewById(R.id.btnSave).performClick();
        Activity home = AppDriver.followTo(profile, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Henry", AuthenticationStore.getUser().firstName);
        assertTrue(AccountSteps.call("GET", "account?email=henry.wu@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());
    }
}
