/*
 * Starts from the introduction screen and tries Forgot password twice. With an address that has no
 * domain, the screen shows its invalid-email text and no send dialog. With a full address, a
 * dialog names it, and its send button makes the backend mail a reset link. The link is polled for
 * and must point at the app's password address with the employee's id and a token.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Forgot password; an address that is no e-mail is not sent. */
    @Test
    public void forgotPasswordMailsAResetLink() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("david.kim");
        AppDriver.tap(intro.findViewById(R.id.txtForgotPassword));
        // The 300 ms follow lets the error text appear before the visible texts are read.
        AppDriver.follow(intro, 300);
        assertTrue(AppDriver.visibleTexts(intro).contains(intro.getString(R.string.introduction_invalid_email)));
        assertNull(AppDriver.shownDialogWith(R.id.btnSendInstruction));

        ((EditText) intro.findViewById(R.id.edtEmail)).setText("david.kim@acme.example");
        AppDriver.tap(intro.findViewById(R.id.txtForgotPassword));
        android.app.Dialog dialog = AppDriver.shownDialogWith(R.id.btnSendInstruction);
        assertTrue(AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains("david.kim@acme.example"));
        AppDriver.tap(dialog.findViewById(R.id.btnSendInstruction));
        // lastMailedLink throws a checked exception, which the wait's lambda rethrows unchecked;
        // the wait lasts until a link for the address is recorded, up to 60000 ms.
        AppDriver.followUntil(intro, a -> {
            try {
                return AccountSteps.lastMailedLink("david.kim@acme.example") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 0, 60000);
        String link = AccountSteps.lastMailedLink("david.kim@acme.example");
        // The employee's id in the link is emp-4, the same record the backend's employee data
        // uses.
        assertTrue(link, link.startsWith("workmates://password?userId=emp-4&token="));
    }
}
