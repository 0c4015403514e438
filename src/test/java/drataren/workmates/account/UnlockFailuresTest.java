/*
 * Locks the app with the passcode 4040 and returns to the passcode entry screen, then submits
 * three different wrong passcodes with Done. The app must then move to the introduction screen,
 * and the authentication store must report no signed-in user.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Too many wrong passcodes. */
@RunWith(RobolectricTestRunner.class)
public class UnlockFailuresTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Three wrong passcodes on the lock screen sign the user out. */
    @Test
    public void threeWrongPasscodesSignOut() throws Exception {
        Activity enter = AccountSteps.lockAndReturn("4040", false);
        EditText field = enter.findViewById(R.id.txtPassCode);
        // Each wrong entry uses up one attempt. UnlockTest shows two left after the first, so the
        // third entry leaves none.
        for (String wrong : new String[]{"1111", "2222", "3333"}) {
            field.setText(wrong);
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        Activity after = AppDriver.followTo(enter, IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, after.getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
    }
}
