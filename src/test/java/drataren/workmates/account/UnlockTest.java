package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import java.util.List;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.ui.EnterPassCodeActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unlocking the app with the passcode. */
@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** After the delay the app asks for the passcode; a wrong one is counted, the right one unlocks. */
    @Test
    public void passcodeUnlocksTheApp() throws Exception {
        Activity enter = AccountSteps.lockAndReturn("3030", false);
        assertEquals(EnterPassCodeActivity.class, enter.getClass());
        EditText field = enter.findViewById(R.id.txtPassCode);
        // too short a passcode: the dialog says so, its Yes closes it
        field.setText("30");
        // a passcode field: a number pad, and the digits typed hidden
        assertEquals("keyboard", android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD, field.getInputType());
        assertTrue("digits shown through " + field.getTransformationMethod(), field.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        android.app.Dialog invalid = AppDriver.shownDialogWith(R.id.txtYes);
        assertEquals(List.of(enter.getString(R.string.passcode_invalid), "Yes"), AppDriver.visibleTexts(invalid.getWindow().getDecorView()));
        AppDriver.tap(invalid.findViewById(R.id.txtYes));
        assertFalse(invalid.isShowing());
        field.setText("0303");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(AppDriver.visibleTexts(enter).contains("Wrong passcode. 2 attempts remaining."));
        field.setText("3030");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(enter.isFinishing());
        assertTrue(AuthenticationStore.isAuthenticated());
        assertFalse(PassCodeSettingHelper.getModel().isTimeOut);
    }
}
