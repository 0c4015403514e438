/*
 * Requests a password reset for a signed-in user at the backend, then opens the mailed link in the
 * app. openLink follows the link to the sign-out question, checks that it shows once and fits its
 * dialog, and taps Sign out to reach the new-password form. The test then sets a new password and
 * checks the sign-in, both passwords and that the link cannot be used twice.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.GateWayActivity;
import drataren.workmates.home.ui.HomeActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The e-mailed reset link. */
@RunWith(RobolectricTestRunner.class)
public class ResetLinkTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The mailed link, opened while signed in, signs out, sets the new password and signs in with it. */
    @Test
    public void resetLinkSetsANewPassword() throws Exception {
        // Being signed in first is what makes the link ask to sign out.
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        JsonObject forgot = new JsonObject();
        forgot.addProperty("email", "ben.ortiz@acme.example");
        forgot.addProperty("androidAppId", "test");
        // The reset request's HTTP status is read from the "status" field of the JSON that
        // AccountSteps.call returns.
        assertEquals(204, AccountSteps.call("POST", "password/forgot", null, forgot.toString()).getAsJsonObject().get("status").getAsInt());
        Uri link = Uri.parse(AccountSteps.lastMailedLink("ben.ortiz@acme.example"));

        Activity current = openLink(link);
        android.app.Dialog update = AppDriver.shownDialogWith(R.id.btnSend);
        // typeAndCheckRules checks the password rules on this dialog before the real password is
        // typed.
        ChangePasswordTest.typeAndCheckRules(update.getWindow().getDecorView());
        ((EditText) update.findViewById(R.id.editPassword)).setText("Benjamin-2025");
        ((EditText) update.findViewById(R.id.editReEnterPassword)).setText("Benjamin-2025");
        AppDriver.tap(update.findViewById(R.id.btnSend));
        Activity after = AppDriver.followTo(current, HomeActivity.class);
        assertEquals(HomeActivity.class, after.getClass());
        assertEquals("Ben", AuthenticationStore.getUser().firstName);
        // The old password no longer yields a token and the new one does, so the change reached
        // the backend.
        assertNull(AccountSteps.token("ben.ortiz@acme.example", "Ben-2024"));
        assertNotNull(AccountSteps.token("ben.ortiz@acme.example", "Benjamin-2025"));
        // the link is used up
        JsonObject again = new JsonObject();
        // The link's own userId and token are rejected when sent again, so a reset link works only
        // once.
        again.addProperty("userId", link.getQueryParameter("userId"));
        again.addProperty("token", link.getQueryParameter("token"));
        assertEquals("InvalidToken", AccountSteps.call("POST", "password/reset/validate", null, again.toString()).getAsJsonObject().get("error").getAsString());
    }

    /** Opens the mailed link while signed in: the question to sign out shows once, Yes leads to the new-password form. */
    static Activity openLink(Uri link) {
        Activity current = AppDriver.start(GateWayActivity.class, new Intent(Intent.ACTION_VIEW, link), 500);
        current = AppDriver.followUntil(current, a -> AppDriver.shownDialogWith(R.id.btnMain) != null, 0, 60000);
        current = AppDriver.follow(current, 1000); // the user reads the question
        String question = current.getString(R.string.forgot_password_logout_msg);
        // Counts showing dialogs whose text includes the question. Exactly one means it was not
        // shown twice.
        int shown = 0;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(question)) shown++;
        assertEquals(1, shown);
        // its whole question shows, and its Sign out stands on its bar
        android.widget.TextView content = AppDriver.shownDialogWith(R.id.btnMain).findViewById(R.id.txtContent);
        // The room is the view's height less its top and bottom padding. For example, a height of
        // 200 with 16 and 16 of padding leaves 168, so text laid out 150 px high fits and 180 px
        // would be clipped.
        int room = content.getHeight() - content.getTotalPaddingTop() - content.getTotalPaddingBottom();
        assertTrue("the question needs " + content.getLayout().getHeight() + " px, its view holds " + room, content.getLayout().getHeight() <= room);
        View signOut = AppDriver.shownDialogWith(R.id.btnMain).findViewById(R.id.btnMain);
        android.graphics.Rect word = bounds(signOut.findViewById(R.id.txtTitle)), bar = bounds(signOut.findViewById(R.id.viewBody));
        // The Sign out word's screen rectangle must lie wholly inside its bar's.
        assertTrue("Sign out at " + word + ", its bar at " + bar, bar.contains(word));
        AppDriver.tap(signOut);
        current = AppDriver.followUntil(current, a -> AppDriver.shownDialogWith(R.id.btnSend) != null, 0, 60000);
        return AppDriver.follow(current, 1000); // the user reads the form (the sign-out goes on meanwhile)
    }

    /**
     * getLocationOnScreen gives the view's left and top, and its width and height give the right
     * and bottom. A view at (40, 100) that is 120 × 48 px gives Rect(40, 100, 160, 148).
     */
    static android.graphics.Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new android.graphics.Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }
}
