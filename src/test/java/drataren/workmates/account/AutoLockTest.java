/*
 * Sets a passcode and checks the one-minute auto-lock default. It then changes the delay to
 * fifteen minutes through the timeout dialog and turns on fingerprint unlock. Each change is
 * checked on the screen, in PassCodeSettingHelper's model and in the saved setting text.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-lock delay and fingerprints. */
@RunWith(RobolectricTestRunner.class)
public class AutoLockTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The auto-lock delay, and fingerprints allowed where the device has them. */
    @Test
    public void autoLockDelayAndFingerprint() {
        // One fingerprint is enrolled in Robolectric's shadow before the lock screen opens, since
        // the switch checked below is expected to show where the device has fingerprints.
        FingerprintManager fingerprints = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ((org.robolectric.shadows.ShadowFingerprintManager) org.robolectric.shadow.api.Shadow.extract(fingerprints)).setDefaultFingerprints(1);
        PasscodeLockActivity lock = AccountSteps.openPasscodeLock();
        AccountSteps.setPasscode(lock, "2222");
        assertEquals("After 1 minute", ((TextView) lock.findViewById(R.id.txtLockValue)).getText().toString());
        AppDriver.tap(lock.findViewById(R.id.lockLayout));
        // The delay row opens a dialog, found by its radio group; the 15-minute choice is
        // confirmed with Apply.
        android.app.Dialog dialog = AppDriver.shownDialogWith(R.id.radio_grp_timeout);
        AppDriver.tap(dialog.findViewById(R.id.rd15Minutes));
        AppDriver.tap(dialog.findViewById(R.id.txtLockSettingApply));
        assertEquals("After 15 minutes", ((TextView) lock.findViewById(R.id.txtLockValue)).getText().toString());
        // The model keeps the delay in minutes: 15 here goes with the "After 15 minutes" label.
        assertEquals(15, PassCodeSettingHelper.getModel().timeout);
        assertTrue(lock.findViewById(R.id.swtAllowFingerprint).isShown());
        AppDriver.tap(lock.findViewById(R.id.swtAllowFingerprint));
        assertTrue(PassCodeSettingHelper.getModel().allowFingerprint);
        // The saved setting is matched as text for both fields and printed as the failure message.
        assertTrue(AccountSteps.savedSetting(), AccountSteps.savedSetting().contains("\"timeout\":15") && AccountSteps.savedSetting().contains("\"allowFingerprint\":true"));
    }
}
