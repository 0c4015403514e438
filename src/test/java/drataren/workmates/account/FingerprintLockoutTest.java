/*
 * Sets up a fingerprint device, then locks the app and returns with passcode 5050. Once the
 * fingerprint dialog shows, the reader reports a lockout error. The app must answer with a dialog
 * of exactly two texts. Tapping its button closes that dialog and leaves fingerprint unlock off in
 * the passcode model.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowFingerprintManager;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;

/** After too many fingerprints the device locks them out: the app says so, turns fingerprint unlock off and leaves the passcode. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLockoutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aLockoutLeavesThePasscode() throws Exception {
        // The device setup is shared with FingerprintUnlockTest; the returned shadow is the reader
        // whose callback is reached below.
        ShadowFingerprintManager fingerprints = FingerprintUnlockTest.fingerprintDevice();

        Activity enter = AccountSteps.lockAndReturn("5050", true);
        AppDriver.followUntil(enter, a -> AppDriver.shownDialogWith(R.id.fingerprint_container) != null, 0, 60000);
        // the device's answer after too many tries (the shadow delivers only success and failure)
        java.lang.reflect.Field pending = ShadowFingerprintManager.class.getDeclaredField("pendingCallback");
        pending.setAccessible(true);
        ((FingerprintManager.AuthenticationCallback) pending.get(fingerprints)).onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "Too many attempts.");
        AppDriver.followUntil(enter, a -> AppDriver.shownDialogWith(R.id.txtYes) != null, 0, 60000);
        android.app.Dialog lockedOut = AppDriver.shownDialogWith(R.id.txtYes);
        // The dialog's visible texts must be the locked-out message then the passcode prompt, in
        // that order and nothing else.
        assertEquals(List.of(enter.getString(R.string.fingerprint_locked_out), enter.getString(R.string.use_passcode)),
                AppDriver.visibleTexts(lockedOut.getWindow().getDecorView()));
        AppDriver.tap(lockedOut.findViewById(R.id.txtYes));
        assertFalse(lockedOut.isShowing());
        assertFalse(PassCodeSettingHelper.getModel().allowFingerprint);
    }
}
