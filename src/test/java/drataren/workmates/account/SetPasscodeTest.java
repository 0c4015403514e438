/*
 * Drives the passcode-lock setup from start to finish. The lock screen first opens with its extra
 * settings hidden, and its switch leads to the set-passcode screen. Each typed entry is checked
 * against the invalid toast, the confirmation prompt or the mismatch message. Once a four-digit
 * passcode is confirmed, the finished screen's result is handed back to the lock screen, which
 * must then show its extra settings. The helper flag and the saved settings JSON must both carry
 * the new passcode.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import drataren.workmates.setting.ui.passcodeLock.SetPasscodeActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** More > Settings > Passcode lock, turned on. */
@RunWith(RobolectricTestRunner.class)
public class SetPasscodeTest {
    /**
     * One BackendRule serves every test in the class, because a class rule is set up once before
     * the first test and torn down after the last.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Passcode lock turned on; a passcode shorter than four digits or a confirmation that differs is refused. */
    @Test
    public void setPasscodeTurnsTheLockOn() {
        PasscodeLockActivity lock = AccountSteps.openPasscodeLock();
        // while the lock is off, its settings don't show
        assertFalse(AppDriver.visibleTexts(lock).toString(), AppDriver.visibleTexts(lock).stream().anyMatch(
                t -> t.equals("Allow fingerprint") || t.equals("Require passcode") || t.equals(lock.getString(R.string.change_passcode))));
        AppDriver.tap(lock.findViewById(R.id.swtPasscodeLock));
        Activity set = AppDriver.followTo(lock, SetPasscodeActivity.class);
        // Two digits sent with Next are too short, so the screen stays on the first entry and
        // raises the invalid-passcode toast checked below.
        AccountSteps.type(set, "12", EditorInfo.IME_ACTION_NEXT);
        // a passcode field: a number pad, and the digits typed hidden
        android.widget.EditText field = set.findViewById(R.id.txtPasscodNumber);
        assertEquals("keyboard", android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
        assertTrue("digits shown through " + field.getTransformationMethod(), field.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        assertEquals(set.getString(R.string.passcode_invalid), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_NEXT);
        assertTrue(AppDriver.visibleTexts(set).contains(set.getString(R.string.confirm_new_passcode)));
        // Done on a confirmation that differs (2469 against 2468) keeps the screen open with the
        // mismatch text. The next pair, Next then Done, is expected to start again from the first
        // entry.
        AccountSteps.type(set, "2469", EditorInfo.IME_ACTION_DONE);
        assertTrue(AppDriver.visibleTexts(set).contains(set.getString(R.string.passcode_not_match)));
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_NEXT);
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_DONE);
        assertTrue(set.isFinishing());
        // The lock screen's labels and toast are checked only after the finished screen's result
        // has been delivered to it.
        AccountSteps.returnResult(set, lock);
        assertTrue(AppDriver.visibleTexts(lock).toString(), AppDriver.visibleTexts(lock).containsAll(
                java.util.List.of("Require passcode", "After 1 minute", lock.getString(R.string.change_passcode))));
        assertEquals(lock.getString(R.string.set_passcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PassCodeSettingHelper.isSettingPassCode());
        assertTrue(AccountSteps.savedSetting(), AccountSteps.savedSetting().contains("\"passcode\":\"2468\""));
    }
}
