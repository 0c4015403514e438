/*
 * Signs in, opens More > Settings through AccountSteps and checks that the visible texts include
 * the version label with its build number in brackets.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertTrue;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app version in More > Settings. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The app version on the settings screen. */
    @Test
    public void settingsShowTheAppVersion() {
        // AccountSteps.openSettings takes the employee's e-mail and password and returns the
        // settings screen.
        SettingsActivity settings = AccountSteps.openSettings("alice.carter@acme.example", "Alice-2024");
        assertTrue(AppDriver.visibleTexts(settings).contains("HRC 3.35.1 (34)"));
    }
}
