/*
 * Taps the star on another employee's profile twice. After each tap, the test checks the backend's
 * favorites list 15 and which drawable resource the star shows.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ImageView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** The star of a profile adds the person to my favorites and takes them out again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FavoriteStarTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void starAddsThenRemovesAFavorite() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("ben.ortiz@acme.example", "Ben-2024"), "Chloe Nguyen");
        ImageView star = detail.findViewById(R.id.btnFavorite);
        AppDriver.tap(star);
        // Waits until emp-3 is in the list before the exact comparison, so the test does not
        // depend on when the request lands.
        AppDriver.followUntil(detail, a -> favorites().contains("emp-3"), 0, 60000);
        assertEquals("[{\"id\":\"emp-3\"}]", favorites());
        // getCreatedFromResId gives the resource the star's drawable was loaded from, so the
        // selected and unselected icons can be compared by id.
        assertEquals(R.drawable.ic_favorite_selected, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());

        AppDriver.tap(star);
        AppDriver.followUntil(detail, a -> !favorites().contains("emp-3"), 0, 60000);
        assertEquals("[]", favorites());
        assertEquals(R.drawable.ic_favorite_unselect, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    /**
     * Rethrows IOException unchecked so it can be called from the wait conditions' lambdas.
     */
    private static String favorites() {
        try {
            return People.api("GET", "workmates-list/employee-list/15/employees")[1];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
