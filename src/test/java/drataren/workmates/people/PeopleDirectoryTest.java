/*
 * Checks the People tab: which employees show, the alphabet index the adapter builds, a department
 * filter, and search within that filter. The expected index is not hard-coded. It is computed from
 * the backend's employee data: active first names sorted, and for each new first letter, that
 * letter followed by the position of its first name.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kotlin.employee.ui.EmployeeAdapter;
import drataren.workmates.shared.model.IndexModel;

/** The People tab lists the active employees A–Z, searches them and filters them by unit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PeopleDirectoryTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void directoryListsSearchesAndFiltersByDepartment() {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(List.of("Alice Carter", "Ben Ortiz", "Chloe Nguyen", "David Kim", "Software Engineer")));
        assertFalse("an inactive employee is left out", texts.contains("Emma Rossi"));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        List<String> index = new ArrayList<>();
        // Each index entry becomes letter plus row, e.g. "A0", so it compares directly with the
        // expected list.
        for (IndexModel item : ((EmployeeAdapter) list.getAdapter()).getIndexChars()) index.add(item.text + item.index);
        // one letter a first name of the stand-in's active employees starts with, at its first row
        List<String> names = new ArrayList<>(), expected = new ArrayList<>();
        // Only records with isActive true count, just as the inactive employee is left out of the
        // list.
        for (com.google.gson.JsonElement item : backend.server().getData().get("employees").getAsJsonArray())
            if (item.getAsJsonObject().get("isActive").getAsBoolean()) names.add(item.getAsJsonObject().get("firstName").getAsString());
        java.util.Collections.sort(names);
        for (int i = 0; i < names.size(); i++)
            if (i == 0 || names.get(i).charAt(0) != names.get(i - 1).charAt(0)) expected.add(names.get(i).charAt(0) + "" + i);
        assertEquals(expected, index);

        // department filter: Engineering
        TextView departments = People.findText(home.findViewById(R.id.headerFilterView), "Departments");
        AppDriver.tap(departments);
        // The filter dialog is found by its Apply button.
        Dialog dialog = AppDriver.shownDialogWith(R.id.txtApply);
        // Units load after the dialog opens, so the wait ends only once the Engineering entry is
        // shown.
        AppDriver.followUntil(home, a -> People.findText(dialog.getWindow().getDecorView(), "Engineering") != null, 0, 60000);
        AppDriver.follow(home, 500); // the list settles: it may draw its rows again as the units come
        // The text's parent is tapped, since the entry row, not the label, toggles the unit.
        AppDriver.tap(((View) People.findText(dialog.getWindow().getDecorView(), "Engineering").getParent()));
        AppDriver.tap(dialog.findViewById(R.id.txtApply));
        // Someone outside Engineering disappearing marks the filter as applied.
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("Alice Carter"), 0, 60000);
        texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(List.of("Ben Ortiz", "Chloe Nguyen")));
        assertFalse(texts.contains("David Kim"));

        // search within the filter
        AppDriver.tap(People.near(home, "Chloe Nguyen", R.id.imgSearch));
        ((EditText) People.near(home, "Chloe Nguyen", R.id.edtSearch)).setText("chlo");
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(a).contains("Ben Ortiz"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(home).contains("Chloe Nguyen"));
    }
}
