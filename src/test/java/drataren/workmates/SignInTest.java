package drataren.workmates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** Sign in with e-mail and password. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * BackendRule starts the server only while its system property is unset, so this class reuses
     * a server that another class already started in the same JVM.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneOpensHome() {
        // No session is saved yet, so the launcher's chain is followed until it reaches the
        // introduction screen.
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        // an empty e-mail is not looked up: the screen stays and tells why
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        AppDriver.follow(intro, 500);
        assertTrue(AppDriver.visibleTexts(intro).contains(intro.getString(R.string.introduction_invalid_email)));
        // A null dialog here proves the empty e-mail never reached the password step.
        assertEquals(null, AppDriver.shownDialogWith(R.id.editPassword));

        ((EditText) intro.findViewById(R.id.edtEmail)).setText("alice.carter@acme.example");
        AppDriver.tap(intro.findViewById(R.id.btnSignIn));
        // The e-mail lookup answers asynchronously, so this polls for up to 60000 ms until the
        // password dialog shows.
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.editPassword) != null, 0, 60000);
        android.app.Dialog login = AppDriver.shownDialogWith(R.id.editPassword);
        ((EditText) login.findViewById(R.id.editPassword)).setText("not-her-password");
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        String refused = intro.getString(R.string.signin_invalid_credentials);
        // The refusal is looked up in the dialog's own window, because the dialog is not part of
        // the activity's view tree.
        AppDriver.followUntil(intro, a -> AppDriver.visibleTexts(login.getWindow().getDecorView()).contains(refused), 0, 60000);
        // Following 500 ms more must still leave the introduction screen on top, proving the
        // refusal did not navigate.
        assertEquals(IntroductionActivity.class, AppDriver.follow(intro, 500).getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
        // the dialog keeps its fields and shows why
        assertTrue(AppDriver.visibleTexts(login.getWindow().getDecorView()).contains(refused));

        ((EditText) login.findViewById(R.id.editPassword)).setText("Alice-2024");
        AppDriver.tap(login.findViewById(R.id.btnLogin));
        Activity home = AppDriver.followTo(intro, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertTrue(AuthenticationStore.isAuthenticated());
        assertEquals("Alice", AuthenticationStore.getUser().firstName);
        // the home tab shows the stand-in's posts and Alice's time-off balances
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(home, "Office closed on Friday"));
        assertTrue(texts.toString(), texts.contains("Office closed on Friday"));
        assertTrue(texts.toString(), texts.contains("Vacation"));
    }
}
