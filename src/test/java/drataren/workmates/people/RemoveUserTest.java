/*
 * An HR admin deactivates emp-4 through the profile menu's sheet and a confirmation dialog. The
 * test then checks the employee record and that the directory no longer lists that person. The
 * backend comes from TestTenantRule.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.R;

/** On a test tenant, an HR admin (the Workmates plan offers the profile menu to no one else) removes (deactivates) a coworker from the profile's sheet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RemoveUserTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule();

    @Test
    public void removedUserIsDeactivatedAndLeavesTheDirectory() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        Activity detail = People.openProfile(home, "David Kim");
        People.tapMenu(detail, R.id.mnuEditProfile);
        // Two dialogs follow each other: the sheet with Remove, then the Yes confirmation.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnRemoveUser).findViewById(R.id.btnRemoveUser));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        // The profile finishing after Yes is the sign that the removal finished.
        AppDriver.followUntil(detail, a -> detail.isFinishing(), 0, 60000);
        String david = People.api("GET", "employee/emp-4")[1];
        // Both accountStatus and isActive must change; either one alone fails.
        assertTrue(david, david.contains("\"accountStatus\":\"InActive\"") && david.contains("\"isActive\":false"));
        // Calling onResume by hand runs the People tab's resume path again, as when the user
        // returns to it.
        new android.app.Instrumentation().callActivityOnResume(home); // the user is back on the People tab
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("David Kim"), 0, 60000);
        assertFalse(AppDriver.visibleTexts(home).contains("David Kim"));
        // Another employee still showing proves only the removed one left, not the whole list.
        assertTrue(AppDriver.visibleTexts(home).contains("Chloe Nguyen"));
    }
}
