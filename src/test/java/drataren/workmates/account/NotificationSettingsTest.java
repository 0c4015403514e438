/*
 * Checks that notification switches in Settings are saved both at the test backend and at the chat
 * service. Saving happens in the background, so after each tap the test polls the backend with its
 * own token for the same user until the change shows. The polls wrap checked exceptions because
 * the predicate cannot throw them.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push, e-mail and chat notification switches in More > Settings. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** A push switch and the chat switch, turned off, are off at the stand-in and at the chat service. */
    @Test
    public void notificationSwitchesReachTheBackendAndTheChatService() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("ben.ortiz@acme.example", "Ben-2024");
        // The chat switch loads as on for Ben, so waiting until it reads checked makes sure the
        // screen has its settings before any tap.
        AppDriver.followUntil(settings, a -> ((Switch) a.findViewById(R.id.swtChatNotification)).isChecked(), 0, 60000);
        // the task switches are for HR administrators: Ben, a manager, doesn't see them
        assertFalse(AppDriver.visibleTexts(settings).toString(), AppDriver.visibleTexts(settings).contains("Due-soon tasks"));
        AppDriver.tap(settings.findViewById(R.id.swtMyMentions));
        AppDriver.tap(settings.findViewById(R.id.swtWeeklyDigest));
        // Mentions (push), weekly digest (e-mail) and chat each go from on to off.
        AppDriver.tap(settings.findViewById(R.id.swtChatNotification));
        // A token of its own lets the test ask the backend as Ben without going through the app.
        String token = AccountSteps.token("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.followUntil(settings, a -> {
            try {
                JsonObject saved = AccountSteps.call("GET", "settings", token, null).getAsJsonObject();
                return !saved.getAsJsonObject("push").get("mentions").getAsBoolean()
                        && !saved.getAsJsonObject("email").get("weeklyDigest").getAsBoolean();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 0, 60000);
        JsonObject saved = AccountSteps.call("GET", "settings", token, null).getAsJsonObject();
        assertFalse(saved.getAsJsonObject("push").get("mentions").getAsBoolean());
        // Only mentions was tapped, so the comments flag beside it must stay on.
        assertTrue(saved.getAsJsonObject("push").get("comments").getAsBoolean());
        assertFalse(((Switch) settings.findViewById(R.id.swtMyMentions)).isChecked());
        assertFalse(((Switch) settings.findViewById(R.id.swtChatNotification)).isChecked());
        // The chat setting is saved to a different service, which is polled separately through
        // inboxSettings.
        AppDriver.followUntil(settings, a -> {
            try {
                return !AccountSteps.inboxSettings(token).get("push").getAsBoolean();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 0, 60000);
        assertFalse(AccountSteps.inboxSettings(token).get("push").getAsBoolean());
        // turned on again, the switch is on at the stand-in again
        AppDriver.tap(settings.findViewById(R.id.swtMyMentions));
        // Turning the switch back on must be saved too, not only turning it off.
        AppDriver.followUntil(settings, a -> {
            try {
                return AccountSteps.call("GET", "settings", token, null).getAsJsonObject().getAsJsonObject("push").get("mentions").getAsBoolean();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 0, 60000);
        assertTrue(AccountSteps.call("GET", "settings", token, null).getAsJsonObject().getAsJsonObject("push").get("mentions").getAsBoolean());
    }
}
