/*
 * Drives the own-profile edit flow through the UI and checks the result both on screen and in the
 * backend's employee record. The first test opens the signed-in employee's profile and goes
 * through the menu's dialog to the edit screen. It waits until that screen is ready, changes two
 * text fields and saves, then reads the profile and the record for emp-3. The second test turns on
 * the backend's coreHrPresent flag, checks which fields become disabled, and turns the flag off
 * again in finally. Both tests share one backend for the whole class, so data one test writes is
 * still there for the other.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.peopleEdit.PeopleEditActivity;

/** An employee edits their own profile and spotlight answer; the stand-in keeps them and her skills, and the profile shows them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EditProfileTest {
    /**
     * Static and a ClassRule, so a single backend serves every test here; the saved edits and the
     * flag change persist between tests unless undone.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void savedEditsShowOnTheProfile() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("chloe.nguyen@acme.example", "Chloe-2024"), "Chloe Nguyen");
        People.tapMenu(detail, R.id.mnuEditProfile);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnEditProfile).findViewById(R.id.btnEditProfile));
        Activity edit = AppDriver.followTo(detail, PeopleEditActivity.class);
        // The screen counts as ready only when Save is enabled, the about field is shown and the
        // synced skill is listed; the text fields are set only after all three hold.
        AppDriver.followUntil(edit, a -> a.findViewById(R.id.btnSave).isEnabled() && a.findViewById(R.id.txtAboutMe).isShown()
                && AppDriver.visibleTexts(a).contains("Kotlin"), 0, 60000);
        // her skills, from the people sync, show on the edit screen
        assertTrue(AppDriver.visibleTexts(edit).toString(), AppDriver.visibleTexts(edit).contains("Kotlin"));
        ((EditText) edit.findViewById(R.id.txtAboutMe).findViewById(R.id.text)).setText("Kotlin and climbing.");
        ((EditText) edit.findViewById(R.id.txtAnimal).findViewById(R.id.text)).setText("Otter");
        AppDriver.tap(edit.findViewById(R.id.btnSave));
        // The edit activity finishing after Save is the sign that the save finished before the
        // profile is read.
        AppDriver.followUntil(edit, a -> edit.isFinishing(), 0, 60000);
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Kotlin and climbing."), 0, 60000);
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Kotlin and climbing.", "Otter", "Kotlin")));
        // api returns {status, body}; index 1 is the record's JSON, matched by substring, so key
        // order does not matter but the exact "key":"value" form without spaces does.
        String stored = People.api("GET", "employee/emp-3")[1];
        assertTrue(stored, stored.contains("\"aboutMe\":\"Kotlin and climbing.\"") && stored.contains("\"animal\":\"Otter\""));
        // a plain edit keeps her skills
        assertTrue(stored, stored.contains("\"skillIds\":[\"sk-kotlin\"]"));
    }

    @Test
    public void onACoreHrTenantTheFieldsCoreHrKeepsAreReadOnly() {
        // The flag lives in the shared data tree, so changing it here affects every later request
        // to this backend until it is reset.
        com.google.gson.JsonObject coreHr = BackendRule.server().getData().node("coreHrPresent").getAsJsonObject();
        // The write is made while holding the data object's monitor, the same one any code
        // synchronizing on that object uses.
        synchronized (BackendRule.server().getData()) {
            coreHr.addProperty("isPresent", true);
        }
        try {
            // Alice, the HR admin, may edit every field of her profile but those that core HR keeps
            Activity home = drataren.workmates.task.Screens.signIn("alice.carter@acme.example", "Alice-2024");
            AppDriver.tap(home.findViewById(R.id.peopleView));
            AppDriver.followToText(home, "Alice Carter");
            Activity detail = People.openProfile(home, "Alice Carter");
            People.tapMenu(detail, R.id.mnuEditProfile);
            AppDriver.tap(AppDriver.shownDialogWith(R.id.btnEditProfile).findViewById(R.id.btnEditProfile));
            // The wait also requires the position field's text to be disabled, so the loop below
            // reads the form after the core-HR state has been applied.
            Activity edit = AppDriver.followUntil(AppDriver.followTo(detail, PeopleEditActivity.class), a -> a.findViewById(R.id.btnSave).isEnabled()
                    && !a.findViewById(R.id.txtPosition).findViewById(R.id.text).isEnabled(), 0, 60000);
            // getResourceEntryName turns each id into its name for the assert message, so a
            // failure names the field that stayed editable.
            for (int id : new int[]{R.id.txtPosition, R.id.txtLocation, R.id.txtStartDate, R.id.txtDepartment})
                assertFalse(edit.getResources().getResourceEntryName(id), edit.findViewById(id).findViewById(R.id.text).isEnabled());
            assertTrue(edit.findViewById(R.id.txtAboutMe).findViewById(R.id.text).isEnabled());
        } finally {
            synchronized (BackendRule.server().getData()) {
                // Reset in finally so the flag is off again even when an assertion above fails.
                coreHr.addProperty("isPresent", false);
            }
        }
    }
}
