package drataren.workmates.people;

import android.app.Activity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ExploreTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void explore() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        ((android.view.View) People.findText(home.getWindow().getDecorView(), "Ben Ortiz").getParent().getParent().getParent()).performClick();
        Activity detail = AppDriver.followTo(home, drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity.class);
        AppDriver.followUntil(detail, null, 3000, 3000);
        System.out.println("DETAIL " + detail.getClass() + " " + AppDriver.visibleTexts(detail));
        ((android.view.View) People.findText(detail.getWindow().getDecorView(), "Calendar").getParent()).performClick();
        AppDriver.followUntil(detail, null, 3000, 3000);
        System.out.println("CAL " + AppDriver.visibleTexts(detail));
    }
}
