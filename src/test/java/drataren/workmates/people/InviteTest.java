package drataren.workmates.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.invite.ui.InviteByEmailActivity;

/** J135: More > Invite sends invitations by e-mail; an invalid address keeps Send off. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class InviteTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule();

    @Test
    public void invitesCoworkersByEmail() throws Exception {
        Activity home = AppDriver.signIn("david.kim@acme.example", "David-2024");
        home.findViewById(R.id.moreView).performClick();
        AppDriver.followUntil(home, a -> a.findViewById(R.id.inviteView) != null && a.findViewById(R.id.inviteView).isShown(), 0, 60000);
        home.findViewById(R.id.inviteView).performClick();
        Activity invite = AppDriver.followTo(home, InviteByEmailActivity.class);
        EditText emails = invite.findViewById(R.id.edtInvite);
        emails.setText("fran.lopez@acme, gus.berg@acme.example");
        assertFalse("an invalid address keeps Send off", invite.findViewById(R.id.btnSendInvite).isEnabled());
        emails.setText("fran.lopez@acme.example, gus.berg@acme.example");
        invite.findViewById(R.id.btnSendInvite).performClick();
        AppDriver.followUntil(invite, a -> emails.getText().length() == 0, 0, 20000);
        assertTrue(People.api("GET", "account?email=fran.lopez@acme.example")[1].contains("\"exists\":true"));
        assertTrue(People.api("GET", "account?email=gus.berg@acme.example")[1].contains("\"exists\":true"));
        assertTrue(People.api("GET", "employee/people-invited-gus.berg@acme.example")[1].contains("\"accountStatus\":\"PendingActivation\""));
    }
}
