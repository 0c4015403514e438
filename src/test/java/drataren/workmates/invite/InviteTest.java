/*
 * Checks invitation by email end to end against the backend's data. It flags the inviting
 * employee's tenant as a test tenant so that the Invite row appears under More. It then types
 * address lists into the invite field: an incomplete address, or separators alone, keep Send
 * disabled, and two valid addresses enable it. After sending, it waits for the field to clear. It
 * then reads the account data for the new signup record and the sent mails, and checks that each
 * mail carries its signup link.
 */
package drataren.workmates.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendData;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.invite.ui.InviteByEmailActivity;

/** More > Invite sends invitations to the typed addresses; an invalid address keeps Send off. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void coworkersAreInvitedByEmail() {
        // the Invite row shows on a test tenant only: Chloe's company is one
        BackendData data = BackendRule.server().getData();
        // The setting is changed in the backend's data before sign-in, so the session starts with
        // it already on.
        data.updateSetting(data.findEmployee("emp-3"), "tenant", "isTestTenant", new com.google.gson.JsonPrimitive(true));

        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.inviteView) != null && a.findViewById(R.id.inviteView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.inviteView));
        Activity invite = AppDriver.followTo(home, InviteByEmailActivity.class);
        EditText edit = invite.findViewById(R.id.edtInvite);

        // The second address has no domain, and that one invalid entry keeps Send off even next to
        // a valid address.
        edit.setText("ivan.petrov@acme.example, grace.lee@");
        assertFalse(invite.findViewById(R.id.btnSendInvite).isEnabled());
        // separators alone name nobody to invite
        edit.setText(" , ");
        assertFalse(invite.findViewById(R.id.btnSendInvite).isEnabled());
        edit.setText("ivan.petrov@acme.example, grace.lee@acme.example");
        assertTrue(invite.findViewById(R.id.btnSendInvite).isEnabled());
        AppDriver.tap(invite.findViewById(R.id.btnSendInvite));
        // The cleared field marks the send as finished; the account data is read only after it.
        AppDriver.followUntil(invite, a -> edit.getText().length() == 0, 0, 60000);
        assertEquals("", edit.getText().toString());

        JsonObject account = data.get("account").getAsJsonObject();
        JsonObject ivan = null;
        // The loop searches the signups for the first address; ivan stays null if no signup has
        // that email.
        for (JsonElement signup : account.getAsJsonArray("signups"))
            if ("ivan.petrov@acme.example".equals(signup.getAsJsonObject().get("email").getAsString())) ivan = signup.getAsJsonObject();
        assertEquals("Invitation", ivan.get("signupFlow").getAsString());
        assertEquals("emp-3", ivan.get("invitedBy").getAsString());
        String mails = account.getAsJsonArray("mails").toString();
        // The first link must carry the token the backend issued for the new signup. The second
        // must carry the fixed token invite-grace, which is not read from the signups here.
        assertTrue(mails, mails.contains("workmates://signup?token=" + ivan.get("token").getAsString())
                && mails.contains("workmates://signup?token=invite-grace"));
    }
}
