/*
 * Covers changing the password. The form's four rule lines are checked for wording, for placement
 * next to their marks and for met or unmet colour. A save with a wrong current password brings a
 * toast and keeps the screen open. A save with the right one finishes with RESULT_OK, after which
 * only the new password yields a token. A second test posts a change whose new password holds a
 * double quote and signs in with it.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.people.ui.ChangePasswordActivity;
import drataren.workmates.setting.ui.SettingsActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** More > Settings > Change Password. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Change Password, with the old password checked by the stand-in. */
    @Test
    public void changePasswordChecksTheOldOneThenTheNewOneSignsIn() throws Exception {
        SettingsActivity settings = AccountSteps.openSettings("chloe.nguyen@acme.example", "Chloe-2024");
        TextView row = settings.findViewById(R.id.changePassword);
        assertEquals("Change Password", row.getText().toString());
        AppDriver.tap(row);
        Activity change = AppDriver.followTo(settings, ChangePasswordActivity.class);
        // The rules are checked before the fields are filled for saving, because typeAndCheckRules
        // types into the new-password field itself.
        typeAndCheckRules(change.getWindow().getDecorView());
        ((EditText) change.findViewById(R.id.editOldPassword)).setText("Chloe-1999");
        ((EditText) change.findViewById(R.id.editPassword)).setText("Chloe-2025!");
        ((EditText) change.findViewById(R.id.editReEnterPassword)).setText("Chloe-2025!");
        // With all three fields filled and the new password meeting the four rules, Save is
        // expected to be enabled.
        assertTrue(change.findViewById(R.id.btnSave).isEnabled());
        AppDriver.tap(change.findViewById(R.id.btnSave));
        // The backend's refusal arrives as a toast; the wait lasts up to 60000 ms.
        AppDriver.followUntil(change, a -> ShadowToast.getLatestToast() != null, 0, 60000);
        assertEquals("The current password is not correct.", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());

        ((EditText) change.findViewById(R.id.editOldPassword)).setText("Chloe-2024");
        AppDriver.tap(change.findViewById(R.id.btnSave));
        AppDriver.followUntil(change, a -> change.isFinishing(), 0, 60000);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // After the change the old password must give no token and the new one must give one.
        assertNull(AccountSteps.token("chloe.nguyen@acme.example", "Chloe-2024"));
        assertNotNull(AccountSteps.token("chloe.nguyen@acme.example", "Chloe-2025!"));
    }

    /** A new password with a quote, which this form sends as it is, then signs in on the sign-in screen. */
    @Test
    public void aNewPasswordWithAQuoteSignsIn() throws Exception {
        JsonObject change = new JsonObject();
        change.addProperty("oldPassword", "David-2024");
        change.addProperty("newPassword", "David\"2025");
        // The change is posted straight to password/change with a token got from the current
        // password, without the form; Gson escapes the quote inside the JSON body.
        AccountSteps.call("POST", "password/change", AccountSteps.token("david.kim@acme.example", "David-2024"), change.toString());
        // Signing in on the sign-in screen with the quoted password must reach Home.
        Activity home = drataren.workmates.task.Screens.signIn("david.kim@acme.example", "David\"2025");
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("David", AuthenticationStore.getUser().firstName);
    }

    /** The password rules show their words with a mark beside each; typing turns each rule met (green) or unmet (grey). */
    static void typeAndCheckRules(View form) {
        // The three arrays run in parallel: index i names one rule's text view, its mark and its
        // expected words.
        int[] texts = {R.id.txtOneCapital, R.id.txtOneSpecialChar, R.id.txtOneNumber, R.id.txtNumberChars};
        int[] marks = {R.id.imgOneCapital, R.id.imgOneSpecialChar, R.id.imgOneNumber, R.id.imgNumberChars};
        String[] rules = {"One capital letter", "One special character", "One number", "At least 8 characters"};
        // Both colours are resolved from resources, so they compare directly with the views'
        // current colours.
        int met = form.getContext().getColor(R.color.darkGreen), unmet = form.getContext().getColor(R.color.lightText);
        ((EditText) form.findViewById(R.id.editPassword)).setText("abc1");
        for (int i = 0; i < 4; i++) {
            TextView text = form.findViewById(texts[i]);
            ImageView mark = form.findViewById(marks[i]);
            assertEquals(rules[i], text.getText().toString());
            // The mark must have width, end at or before the text's left edge, and overlap the
            // text vertically.
            assertTrue(rules[i] + ": its mark beside its words", mark.getWidth() > 0 && mark.getRight() <= text.getLeft()
                    && mark.getTop() < text.getBottom() && text.getTop() < mark.getBottom());
            int expected = texts[i] == R.id.txtOneNumber ? met : unmet;
            // Colours are compared as hex strings so a failure shows readable ARGB values.
            assertEquals(rules[i] + " after abc1", Integer.toHexString(expected), Integer.toHexString(text.getCurrentTextColor()));
            assertEquals(rules[i] + "'s mark after abc1", Integer.toHexString(expected), Integer.toHexString(markColor(mark)));
        }
        ((EditText) form.findViewById(R.id.editPassword)).setText("Abc1!xyz");
        for (int i = 0; i < 4; i++) {
            assertEquals(rules[i] + " after Abc1!xyz", Integer.toHexString(met), Integer.toHexString(((TextView) form.findViewById(texts[i])).getCurrentTextColor()));
            assertEquals(rules[i] + "'s mark after Abc1!xyz", Integer.toHexString(met), Integer.toHexString(markColor(form.findViewById(marks[i]))));
        }
    }

    /** The colour the mark's filter paints its shape with. */
    private static int markColor(ImageView mark) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) mark.getColorFilter()).getColorMatrix(matrix);
        float[] m = matrix.getArray();
        // In a ColorMatrix's 4x5 array, indices 4, 9 and 14 are the red, green and blue offsets.
        // The colour is read from those offsets alone and rebuilt with full alpha, so it relies on
        // the filter carrying its tint there.
        return Color.rgb((int) m[4], (int) m[9], (int) m[14]);
    }
}
