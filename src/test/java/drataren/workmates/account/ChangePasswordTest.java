package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.ChangePasswordActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J118: More > Settings > Change Password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** J118, with the old password checked by the stand-in. */
    @Test
    public void changePasswordChecksTheOldOneThenTheNewOneSignsIn() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("chloe.nguyen@acme.example", "Chloe-2024");
        TextView row = settings.findViewById(R.id.changePassword);
        assertEquals("Change Password", row.getText().toString());
        AppDriver.tap(row);
        Activity change = AppDriver.followTo(settings, ChangePasswordActivity.class);
        ((EditText) change.findViewById(R.id.editOldPassword)).setText("Chloe-1999");
        ((EditText) change.findViewById(R.id.editPassword)).setText("Chloe-2025!");
        ((EditText) change.findViewById(R.id.editReEnterPassword)).setText("Chloe-2025!");
        assertTrue(change.findViewById(R.id.btnSave).isEnabled());
        AppDriver.tap(change.findViewById(R.id.btnSave));
        AppDriver.followUntil(change, a -> ShadowToast.getLatestToast() != null, 0, 60000);
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.editOldPassword)).setText("Chloe-2024");
        AppDriver.tap(change.findViewById(R.id.btnSave));
        AppDriver.followUntil(change, a -> change.isFinishing(), 0, 60000);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertNull(AccountSteps.token("chloe.nguyen@acme.example", "Chloe-2024"));
        assertNotNull(AccountSteps.token("chloe.nguyen@acme.example", "Chloe-2025!"));
    }
}
