/*
 * Adds two people to the signed-in user's favorites through the people picker, filters the
 * favorites by search text, then deletes both in selection mode. Each step is checked on screen
 * and again through the backend's endpoint for employee list 14. Both the list row helper and the
 * endpoint helper are used from inside wait conditions. The expected JSON pins the members, their
 * order and that no other fields come back.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.favorite.ui.FavoriteListActivity;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;

/** More > Favorites: add several people, search the list, remove several. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FavoriteListTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void addSeveralSearchAndRemoveSeveral() throws Exception {
        Activity home = AppDriver.signIn("david.kim@acme.example", "David-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        // The favorites entry may not exist until the More screen has built it, so findViewById is
        // checked for null before isShown.
        AppDriver.followUntil(home, a -> a.findViewById(R.id.favoriteView) != null && a.findViewById(R.id.favoriteView).isShown(), 0, 60000);
        AppDriver.tap(home.findViewById(R.id.favoriteView));
        Activity favorites = AppDriver.followTo(home, FavoriteListActivity.class);

        // add Alice and Ben through the people picker
        AppDriver.tap(favorites.findViewById(R.id.fab));
        Activity picker = AppDriver.followTo(favorites, PeopleSelectionListActivity.class);
        AppDriver.followUntil(picker, a -> AppDriver.visibleTexts(a).contains("Ben Ortiz"), 0, 60000);
        AppDriver.tap(row(picker, "Alice Carter"));
        AppDriver.tap(row(picker, "Ben Ortiz"));
        People.tapMenu(picker, R.id.mnuDone);
        AppDriver.followUntil(favorites, a -> AppDriver.visibleTexts(a).containsAll(List.of("Alice Carter", "Ben Ortiz")), 0, 60000);
        // Exact comparison: emp-1 then emp-2, in that order, each object holding only its id.
        assertEquals("[{\"id\":\"emp-1\"},{\"id\":\"emp-2\"}]", People.api("GET", "workmates-list/employee-list/14/employees")[1]);

        // search
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView) ((androidx.appcompat.widget.Toolbar) favorites.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuSearch).getActionView();
        // Passing false sets the query text without submitting it; the list is expected to narrow
        // from the text change alone.
        search.setQuery("ali", false);
        AppDriver.followUntil(favorites, a -> !AppDriver.visibleTexts(a).contains("Ben Ortiz"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(favorites).contains("Alice Carter"));
        // An empty query brings back the whole list, so the removal step below starts with both
        // rows shown.
        search.setQuery("", false);
        AppDriver.followUntil(favorites, a -> AppDriver.visibleTexts(a).contains("Ben Ortiz"), 0, 60000);

        // remove both: a long press starts selection mode with that row selected
        android.view.MenuItem selection = ((androidx.appcompat.widget.Toolbar) favorites.findViewById(R.id.toolbar)).getMenu().findItem(R.id.mnuSelectionMode);
        // A long press starts selection mode with this row already selected, so the counter counts
        // it.
        AppDriver.press(row(favorites, "Alice Carter"));
        // Selection mode shows the checkbox on other rows too; the wait makes sure it is shown
        // before tapping it.
        AppDriver.followUntil(favorites, a -> row(a, "Ben Ortiz").findViewById(R.id.chkSelected).isShown(), 0, 60000);
        AppDriver.tap(row(favorites, "Ben Ortiz").findViewById(R.id.chkSelected));
        // Two rows are selected: the long-pressed one and the one whose checkbox was just tapped.
        assertTrue(AppDriver.visibleTexts(favorites).contains("(2) Selected"));
        AppDriver.tap(selection.getActionView().findViewById(R.id.btnDelete));
        AppDriver.followUntil(favorites, a -> !AppDriver.visibleTexts(a).contains("Alice Carter"), 0, 60000);
        assertFalse(AppDriver.visibleTexts(favorites).contains("Ben Ortiz"));
        // The rows can disappear before the backend list is empty, so the endpoint is polled until
        // it returns [].
        AppDriver.followUntil(favorites, a -> apiList().equals("[]"), 0, 60000);
        assertEquals("[]", apiList());
    }

    /**
     * Rethrows IOException unchecked so the call can sit inside a wait condition's lambda.
     */
    private static String apiList() {
        try {
            return People.api("GET", "workmates-list/employee-list/14/employees")[1];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The list row that shows the name. */
    private static View row(Activity activity, String name) {
        // findText returns null when no shown view has that text, so a missing name fails here
        // with a NullPointerException.
        View row = People.findText(activity.getWindow().getDecorView(), name);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        return row;
    }
}
