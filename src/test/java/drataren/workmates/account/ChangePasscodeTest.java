/*
 * Sets passcode 1111 and opens the change screen. It enters a wrong current passcode once, then
 * the right one, then the new passcode twice. The finished screen's result is handed back to the
 * lock screen, which shows a success toast, and the new passcode must be in the model and the
 * saved setting.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.ui.passcodeLock.ChangePasscodeActivity;
import drataren.workmates.setting.ui.passcodeLock.PasscodeLockActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The passcode changed. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasscodeTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The current passcode, then the new one twice. */
    @Test
    public void changePasscode() {
        PasscodeLockActivity lock = AccountSteps.openPasscodeLock();
        AccountSteps.setPasscode(lock, "1111");
        AppDriver.tap(lock.findViewById(R.id.passcodeLock));
        Activity change = AppDriver.followTo(lock, ChangePasscodeActivity.class);
        // a wrong current passcode is counted in the saved setting, so a restart keeps the count
        AccountSteps.type(change, "2222", EditorInfo.IME_ACTION_NEXT);
        // One wrong try leaves attemptRemaining at 2 in the saved text.
        assertTrue(AccountSteps.savedSetting(), AccountSteps.savedSetting().contains("\"attemptRemaining\":2"));
        AccountSteps.type(change, "1111", EditorInfo.IME_ACTION_NEXT);
        // After the right current passcode the screen asks for the new one.
        assertTrue(AppDriver.visibleTexts(change).contains(change.getString(R.string.enter_new_passcode)));
        AccountSteps.type(change, "4321", EditorInfo.IME_ACTION_NEXT);
        // The repeat is sent with IME_ACTION_DONE, and the screen is then expected to finish.
        AccountSteps.type(change, "4321", EditorInfo.IME_ACTION_DONE);
        assertTrue(change.isFinishing());
        // returnResult passes the change screen's result to the lock screen, whose toast is read
        // next.
        AccountSteps.returnResult(change, lock);
        assertEquals(lock.getString(R.string.change_passcode_success), ShadowToast.getTextOfLatestToast());
        assertEquals("4321", PassCodeSettingHelper.getModel().passcode);
        assertTrue(AccountSteps.savedSetting().contains("\"passcode\":\"4321\""));
    }
}
