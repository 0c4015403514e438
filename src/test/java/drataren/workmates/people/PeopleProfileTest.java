package drataren.workmates.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J108: a person's profile shows their about block, their calendar and the kudos they received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PeopleProfileTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void profileShowsAboutThenCalendar() {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        Activity detail = People.openProfile(home, "Ben Ortiz");
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("BOSTON • ENGINEERING MANAGER", "Works in Engineering",
                "ben.ortiz@acme.example", "Lives in Boston", "+16175550102")));
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Business Trip"), 0, 60000);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Birthday", "Day 1 of 3", "Business Trip")));

        // Chloe's kudos strip shows the one kudos she received, Ben's Hero
        detail.finish();
        Activity chloe = People.openProfile(home, "Chloe Nguyen");
        AppDriver.followUntil(chloe, a -> a.findViewById(R.id.firstKudosView).isShown() && !a.findViewById(R.id.secondKudosView).isShown(), 0, 60000);
        assertTrue(chloe.findViewById(R.id.firstKudosView).isShown());
        assertFalse(chloe.findViewById(R.id.secondKudosView).isShown());
    }
}
