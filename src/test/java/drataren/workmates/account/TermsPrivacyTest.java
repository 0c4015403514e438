/*
 * Signs in, opens the terms screen from More, waits until its WebView has been given data, and
 * checks the title, a sentence of the loaded text and that no Accept button shows. It then repeats
 * the check for the privacy screen, opened from the same home activity.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.ui.SettingPrivacyActivity;
import drataren.workmates.setting.ui.SettingTermsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** More > Terms and More > Privacy. */
@RunWith(RobolectricTestRunner.class)
public class TermsPrivacyTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The terms of use and the privacy policy in force. */
    @Test
    public void termsAndPrivacyShowThePublishedTexts() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity terms = AccountSteps.fromMore(home, R.id.termView, SettingTermsActivity.class);
        // The shadow's last load data stays null until the page content has been handed to the
        // WebView, so the wait ends once the text is there to read.
        AppDriver.followUntil(terms, a -> shadowOf((WebView) a.findViewById(R.id.wvInfo)).getLastLoadData() != null, 0, 60000);
        assertTrue(AppDriver.visibleTexts(terms).contains(terms.getString(R.string.term_condition_title)));
        assertTrue(AccountSteps.webText(terms).contains("Use the workplace app for work-related communication only."));
        assertFalse(terms.findViewById(R.id.btnAccept).isShown());

        // Both screens are opened from the same home activity, so the pause has to come between
        // the two opens and not after them.
        AppDriver.follow(terms, 800); // a second tap within 0.7 s is dropped
        Activity privacy = AccountSteps.fromMore(home, R.id.privacyView, SettingPrivacyActivity.class);
        AppDriver.followUntil(privacy, a -> shadowOf((WebView) a.findViewById(R.id.wvInfo)).getLastLoadData() != null, 0, 60000);
        assertTrue(AppDriver.visibleTexts(privacy).contains(privacy.getString(R.string.privacy_policy_title)));
        assertTrue(AccountSteps.webText(privacy).contains("keeps your profile data"));
    }
}
