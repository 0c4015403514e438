/*
 * Signs in, opens More, confirms sign-out, and checks that the app returns to the introduction
 * screen. It then reads the store file that a next start would load, to prove the session is gone
 * from disk as well as from memory.
 */
package drataren.workmates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drataren.android.storage.file.RxFile;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;

/** Sign out from More. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void signOutFromMoreShowsTheSignInScreenAndForgetsTheSession() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        assertEquals(HomeActivity.class, home.getClass());
        AppDriver.tap(home.findViewById(R.id.moreView));
        // The More tab builds its rows after the tap, so this waits until the sign-out row is both
        // present and shown.
        AppDriver.followUntil(home, a -> a.findViewById(R.id.logOutView) != null && a.findViewById(R.id.logOutView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.logOutView));
        // The sign-out confirmation is taken as the latest dialog shown, and its positive button
        // confirms.
        AppDriver.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE));
        Activity after = AppDriver.followTo(home, IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, after.getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
        // what a next start would read holds no session
        Object[] saved = (Object[]) new RxFile(RuntimeEnvironment.getApplication().getFilesDir() + "/_STORE_", "AuthenticationStore")
                .obsLoad(null).toBlocking().single();
        // The store file is loaded the way the app would load it, and its first element is the
        // saved AuthenticationModel; a null apiToken means the next start cannot resume a session.
        assertNull(((AuthenticationModel) saved[0]).apiToken);
    }
}
