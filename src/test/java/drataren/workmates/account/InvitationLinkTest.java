/*
 * Drives the sign-up that starts from an invitation link: the link opens the gateway screen, which
 * leads to the privacy policy, then to profile creation and Home. It then checks the app's
 * signed-in user and the account the test backend now holds.
 */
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
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.shared.ui.LoadingIndicator;

/** Join the company from an invitation link: privacy policy, profile, then signed in. */
@RunWith(RobolectricTestRunner.class)
public class InvitationLinkTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void invitationLinkCreatesTheAccountThenItSignsIn() throws Exception {
        // the invitation e-mail's link (the invitation is in the stand-in's data)
        Uri link = Uri.parse("workmates://signup?token=invite-grace");
        // A tapped e-mail link reaches the app as the data of an ACTION_VIEW intent.
        Activity policy = AppDriver.followTo(AppDriver.start(GateWayActivity.class, new Intent(Intent.ACTION_VIEW, link), 500),
                PrivacyPolicyActivity.class);
        // The predicate runs on every poll and taps Accept whenever the policy screen has finished
        // loading. A tap that does not move on is therefore repeated until the profile screen
        // shows.
        Activity profile = AppDriver.followUntil(policy, a -> {
            if (a instanceof PrivacyPolicyActivity && !((LoadingIndicator) a.findViewById(R.id.loadIndicator)).isShow())
                AppDriver.tap(a.findViewById(R.id.btnAccept));
            return a instanceof CreateProfileActivity;
        }, 300, 60000);
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Grace");
        // Save needs both names, so with the last name still empty it must be disabled.
        assertTrue(!profile.findViewById(R.id.btnSave).isEnabled());
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Lee");
        AppDriver.tap(profile.findViewById(R.id.btnSave));
        Activity home = AppDriver.followTo(profile, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Grace", AuthenticationStore.getUser().firstName);
        // The address was never typed, so the account's e-mail can only have come from the
        // invitation.
        assertTrue(AccountSteps.call("GET", "account?email=grace.lee@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());
    }
}
