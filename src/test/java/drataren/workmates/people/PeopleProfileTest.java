package drataren.workmates.people;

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

/** J108: a person's profile shows their about block and their calendar. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PeopleProfileTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void profileShowsAboutThenCalendar() {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "Ben Ortiz");
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("BOSTON • ENGINEERING MANAGER", "Works in Engineering",
                "ben.ortiz@acme.example", "Lives in Boston", "+16175550102")));
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Business Trip"), 0, 60000);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Birthday", "Day 1 of 3", "Business Trip")));
    }
}
