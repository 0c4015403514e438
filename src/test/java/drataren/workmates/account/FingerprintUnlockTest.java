/*
 * Checks that on a fingerprint device the passcode entry screen offers a fingerprint dialog. A
 * successful read must then finish that screen, with the user still signed in. fingerprintDevice
 * prepares the device and is reused by the lockout test, which drives the reader through the
 * shadow it returns.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.ui.EnterPassCodeActivity;

/** Unlocking with a fingerprint, which the device (Robolectric's fingerprint shadow) reads. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintUnlockTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void fingerprintUnlocksTheApp() throws Exception {
        ShadowFingerprintManager fingerprints = fingerprintDevice();

        Activity enter = AccountSteps.lockAndReturn("5050", true);
        // lockAndReturn gives back the screen on top after the lock, which must be the passcode
        // entry screen.
        assertEquals(EnterPassCodeActivity.class, enter.getClass());
        AppDriver.followUntil(enter, a -> AppDriver.shownDialogWith(R.id.fingerprint_container) != null, 0, 60000);
        assertNotNull(AppDriver.shownDialogWith(R.id.fingerprint_container));
        // Success is delivered to the authentication the app started, so it comes only after the
        // dialog appears.
        fingerprints.authenticationSucceeds();
        AppDriver.followUntil(enter, a -> enter.isFinishing(), 0, 60000);
        assertTrue(enter.isFinishing());
        assertTrue(AuthenticationStore.isAuthenticated());
    }

    /** A device with one enrolled fingerprint and a secure lock screen; its fingerprint reader. */
    static ShadowFingerprintManager fingerprintDevice() throws Exception {
        HostKeyStore.install();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Together these describe a device ready to read fingerprints: one enrolled fingerprint,
        // hardware present and a secure lock screen.
        fingerprints.setDefaultFingerprints(1);
        fingerprints.setIsHardwareDetected(true);
        ((ShadowKeyguardManager) Shadow.extract(app.getSystemService(KeyguardManager.class))).setIsKeyguardSecure(true);
        return fingerprints;
    }
}
