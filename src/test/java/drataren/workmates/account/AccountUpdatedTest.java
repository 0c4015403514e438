/*
 * Checks that a change to the signed-in employee's company application settings on the backend is
 * noticed by the next screen that loads settings. That screen shows a notice whose full text fits
 * its view, and the notice's button signs the user out. The test first waits for the app to cache
 * settings in shared preferences. It then edits the backend data and goes More > Settings, where
 * the notice is expected.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start chain's settings check (jobs.md §1): the company's settings change while signed in. */
@RunWith(RobolectricTestRunner.class)
public class AccountUpdatedTest {
    /**
     * One backend is shared by the class's tests; the test reaches its data through
     * BackendRule.server().
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The next screen that gets the settings tells the account was updated, whole; Log Out signs out. */
    @Test
    public void changedSettingsAskToSignInAgain() {
        Activity home = AppDriver.signIn("david.kim@acme.example", "David-2024");
        SharedPreferences cached = home.getSharedPreferences("pref_settings", Context.MODE_PRIVATE);
        // Waits up to 60000 ms for the settings flag to appear in the cached preferences, so the
        // backend edit below comes after the first settings load rather than before it.
        AppDriver.followUntil(home, a -> cached.contains("isWorkmatesEnabled"), 0, 60000);
        // David's company turns onboarding on
        backend.BackendData data = BackendRule.server().getData();
        JsonObject david = data.findEmployee("emp-4");
        // The tenant's applicationSettings object is read, its onboarding flag set to true, and
        // the whole object written back through updateSetting.
        JsonObject app = data.settings(david).getAsJsonObject("tenant").getAsJsonObject("applicationSettings");
        app.addProperty("isOnboardEnabled", true);
        data.updateSetting(david, "tenant", "applicationSettings", app);

        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.settingView) != null && a.findViewById(R.id.settingView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.settingView));
        // followUntil returns the activity then on top, which is where the sign-out is later
        // followed from.
        Activity current = AppDriver.followUntil(home, a -> AppDriver.shownDialogWith(R.id.btnMain) != null, 0, 60000);
        android.app.Dialog updated = AppDriver.shownDialogWith(R.id.btnMain);
        TextView content = updated.findViewById(R.id.txtContent);
        assertEquals("Your company's account has been updated. Please log into the app again to continue using it.", content.getText().toString());
        // room is the view's height less top and bottom padding; the laid-out text must fit in it,
        // and a failure prints both heights and the width.
        int room = content.getHeight() - content.getTotalPaddingTop() - content.getTotalPaddingBottom();
        assertTrue("the message needs " + content.getLayout().getHeight() + " px, its view holds " + room + " (" + content.getWidth() + " px wide)",
                content.getLayout().getHeight() <= room);
        AppDriver.tap(updated.findViewById(R.id.btnMain));
        // The button leads to the introduction screen and leaves no authenticated session.
        Activity after = AppDriver.followTo(current, IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, after.getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
    }
}
