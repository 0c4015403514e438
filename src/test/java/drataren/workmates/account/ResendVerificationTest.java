/*
 * Types addresses into the sign-in screen's sign-up field. An address that already has an account
 * gets the account-exists message and no verification panel. A new address gets the panel and one
 * verification mail, and tapping resend adds a second mail, read from the backend's mailbox.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** Resend the verification e-mail; an address that has an account is not signed up again. */
@RunWith(RobolectricTestRunner.class)
public class ResendVerificationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void resendSendsTheVerificationAgain() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("chloe.nguyen@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignUp));
        String exists = intro.getString(R.string.introduction_account_exists);
        AppDriver.followUntil(intro, a -> AppDriver.visibleTexts(a).contains(exists), 0, 60000);
        assertTrue(AppDriver.visibleTexts(intro).contains(exists));
        // No verification panel means no sign-up was started for the existing address.
        assertFalse(AccountSteps.shown(intro, R.id.viewVerifyEmail));

        ((EditText) intro.findViewById(R.id.edtEmail)).setText("ivy.stone@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignUp));
        AppDriver.followUntil(intro, a -> AccountSteps.shown(a, R.id.viewVerifyEmail), 0, 60000);
        // Exactly one mail at this point shows that sign-up sent the first verification.
        assertEquals(1, AccountSteps.call("GET", "/mailbox?to=ivy.stone@acme.example", null, null).getAsJsonArray().size());
        AppDriver.tap(intro.findViewById(R.id.btnReSendVerification));
        AppDriver.followUntil(intro, a -> AppDriver.visibleTexts(a).contains("Verification has been sent."), 0, 60000);
        // Resend adds a mail instead of replacing the first, so the count goes from 1 to 2.
        assertEquals(2, AccountSteps.call("GET", "/mailbox?to=ivy.stone@acme.example", null, null).getAsJsonArray().size());
        // The mailbox entry at index 0 must carry the link that lastMailedLink reports for this
        // address.
        assertEquals(AccountSteps.lastMailedLink("ivy.stone@acme.example"),
                AccountSteps.call("GET", "/mailbox?to=ivy.stone@acme.example", null, null).getAsJsonArray().get(0).getAsJsonObject().get("link").getAsString());
    }
}
