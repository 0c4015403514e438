/*
 * Sets the passcode 1357 and then flips the switch to reach the confirmation screen. There, one
 * wrong entry must report two attempts left, both on screen and in the saved settings. The right
 * passcode finishes that screen. Once its result reaches the lock screen, the extra settings must
 * vanish, the helper flag must be off and the saved settings must no longer contain the old
 * passcode.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.ui.passcodeLock.ConfirmPasscodeActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The passcode lock turned off. */
@RunWith(RobolectricTestRunner.class)
public class TurnOffPasscodeTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The current passcode turns the lock off; a wrong one counts down the attempts. */
    @Test
    public void confirmPasscodeTurnsTheLockOff() {
        PasscodeLockActivity lock = AccountSteps.openPasscodeLock();
        AccountSteps.setPasscode(lock, "1357");
        AppDriver.tap(lock.findViewById(R.id.swtPasscodeLock));
        Activity confirm = AppDriver.followTo(lock, ConfirmPasscodeActivity.class);
        // 7531 has the right length but is not the passcode, so it spends one attempt instead of
        // being refused as invalid.
        AccountSteps.type(confirm, "7531", EditorInfo.IME_ACTION_DONE);
        // The expected line is built from the app's own strings: wrong_passcode with "2 attempts"
        // filled in.
        assertTrue(AppDriver.visibleTexts(confirm).toString(), AppDriver.visibleTexts(confirm).contains(
                String.format(confirm.getString(R.string.wrong_passcode), "2 " + confirm.getString(R.string.attempts))));
        assertTrue(AccountSteps.savedSetting(), AccountSteps.savedSetting().contains("\"attemptRemaining\":2"));
        AccountSteps.type(confirm, "1357", EditorInfo.IME_ACTION_DONE);
        assertTrue(confirm.isFinishing());
        AccountSteps.returnResult(confirm, lock);
        assertFalse(AppDriver.visibleTexts(lock).toString(), AppDriver.visibleTexts(lock).stream().anyMatch(
                t -> t.equals("Require passcode") || t.equals(lock.getString(R.string.change_passcode))));
        assertFalse(PassCodeSettingHelper.isSettingPassCode());
        assertFalse(AccountSteps.savedSetting().contains("1357"));
    }
}
