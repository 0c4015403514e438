package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.widget.TextView;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More > Settings > Reset Password, for a user who cannot change it. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordByEmailTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** A user who cannot change the password asks for a reset e-mail; its link opens the new-password form. */
    @Test
    public void resetPasswordMailsAResetLink() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("david.kim@acme.example", "David-2024");
        TextView row = settings.findViewById(R.id.changePassword);
        assertEquals("Reset Password", row.getText().toString());
        assertNull(AccountSteps.lastMailedLink("david.kim@acme.example"));
        // Cancel asks for nothing: the question closes on the settings screen
        AppDriver.tap(row);
        android.app.Dialog question = AppDriver.shownDialogWith(R.id.txtSub);
        AppDriver.tap(question.findViewById(R.id.txtSub));
        assertSame(settings, AppDriver.follow(settings, 1000));
        assertFalse(question.isShowing());
        assertNull(AccountSteps.lastMailedLink("david.kim@acme.example"));
        AppDriver.tap(row);
        android.app.Dialog confirm = AppDriver.shownDialogWith(R.id.btnMain);
        AppDriver.tap(confirm.findViewById(R.id.btnMain));
        AppDriver.followUntil(settings, a -> AppDriver.visibleTexts(a).contains("Password reset email sent."), 0, 60000);
        String link = AccountSteps.lastMailedLink("david.kim@acme.example");
        assertNotNull(link);
        // the mailed link opens the app's new-password form
        ResetLinkTest.openLink(Uri.parse(link));
        android.app.Dialog form = AppDriver.shownDialogWith(R.id.btnSend);
        assertTrue(form.findViewById(R.id.editPassword).isShown());
        assertTrue(form.findViewById(R.id.editReEnterPassword).isShown());
    }
}
