package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.Switch;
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

/** J013: More > Settings > Passcode lock, turned on. */
@RunWith(RobolectricTestRunner.class)
public class SetPasscodeTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** J013; a passcode shorter than four digits or a confirmation that differs is refused. */
    @Test
    public void setPasscodeTurnsTheLockOn() {
        PasscodeLockActivity lock = AccountSteps.openPasscodeLock();
        assertFalse(lock.findViewById(R.id.passcodeMenuLayout).isShown());
        ((Switch) lock.findViewById(R.id.swtPasscodeLock)).performClick();
        Activity set = AppDriver.followTo(lock, SetPasscodeActivity.class);
        AccountSteps.type(set, "12", EditorInfo.IME_ACTION_NEXT);
        assertEquals(set.getString(R.string.passcode_invalid), ShadowToast.getTextOfLatestToast());
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_NEXT);
        assertTrue(AppDriver.visibleTexts(set).contains(set.getString(R.string.confirm_new_passcode)));
        AccountSteps.type(set, "2469", EditorInfo.IME_ACTION_DONE);
        assertTrue(AppDriver.visibleTexts(set).contains(set.getString(R.string.passcode_not_match)));
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_NEXT);
        AccountSteps.type(set, "2468", EditorInfo.IME_ACTION_DONE);
        assertTrue(set.isFinishing());
        AccountSteps.returnResult(set, lock);
        assertTrue(lock.findViewById(R.id.passcodeMenuLayout).isShown());
        assertEquals(lock.getString(R.string.set_passcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(PassCodeSettingHelper.isSettingPassCode());
        assertTrue(AccountSteps.savedSetting(), AccountSteps.savedSetting().contains("\"passcode\":\"2468\""));
    }
}
