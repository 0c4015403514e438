/*
 * Runs with a qualifier for a 1000dp-high screen. Alice opens Ben's (emp-2) profile from the
 * directory, waits for the reset-password action, confirms it, and polls the backend's employee
 * record for passwordResetSentOn. She then changes his role and confirms, and the test polls for
 * securityRole HrAdmin and for "Admin" on screen. Last, a direct backend call checks that a reset
 * on emp-1, Alice's own account, returns 403. employee returns the body of a People.api GET.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** An HR admin resets a user's password and makes them an admin from their profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class AdministerUserTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void resetPasswordAndMakeAdmin() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "Ben Ortiz");
        // the admin actions show once the profile's permissions have come
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.viewResetPassword).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.viewResetPassword));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnMain).findViewById(R.id.btnMain));
        // The reset is recorded on the backend asynchronously.
        AppDriver.followUntil(detail, a -> employee("emp-2").contains("passwordResetSentOn"), 0, 60000);
        assertTrue(employee("emp-2").contains("passwordResetSentOn"));

        AppDriver.tap(detail.findViewById(R.id.txtChangeRole));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        // Matches compact JSON text with no spaces around the colon.
        AppDriver.followUntil(detail, a -> employee("emp-2").contains("\"securityRole\":\"HrAdmin\""), 0, 60000);
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Admin"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("Admin"));

        // the stand-in refuses an admin action on one's own account, as the app never offers it
        assertEquals("403", People.api("POST", "employee/emp-1/reset-password")[0]);
    }

    /**
     * People.api returns the status at index 0 and the body at index 1; the IOException is wrapped
     * so callers such as the wait lambdas need no checked-exception handling.
     */
    private static String employee(String id) {
        try {
            return People.api("GET", "employee/" + id)[1];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
