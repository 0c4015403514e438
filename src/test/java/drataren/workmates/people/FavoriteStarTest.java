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

/** J116: the star of a profile adds the person to my favorites and takes them out again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FavoriteStarTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void starAddsThenRemovesAFavorite() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("chloe.nguyen@acme.example", "Chloe-2024"), "Ben Ortiz");
        ImageView star = detail.findViewById(R.id.btnFavorite);
        star.performClick();
        AppDriver.followUntil(detail, a -> favorites().contains("emp-2"), 0, 60000);
        assertEquals("[{\"id\":\"emp-4\"},{\"id\":\"emp-2\"}]", favorites());
        assertEquals(R.drawable.ic_favorite_selected, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        AppDriver.followUntil(detail, a -> !favorites().contains("emp-2"), 0, 60000);
        assertEquals("[{\"id\":\"emp-4\"}]", favorites());
        assertEquals(R.drawable.ic_favorite_unselect, org.robolectric.Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    private static String favorites() {
        try {
            return People.api("GET", "workmates-list/employee-list/13/employees")[1];
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
