package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.KudosDetailActivity;

/** J108: a person's profile shows their about block, their calendar and the kudos they received. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PeopleProfileTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void profileShowsAboutThenCalendar() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        Activity detail = People.openProfile(home, "Ben Ortiz");
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("BOSTON • ENGINEERING MANAGER", "Works in Engineering",
                "ben.ortiz@acme.example", "Lives in Boston", "+16175550102")));
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Business Trip"), 0, 60000);
        texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.containsAll(List.of("Birthday", "Day 1 of 3", "Business Trip")));

        // Alice gives Chloe three more kudos: her strip shows three badges and how many more, and opens her kudos
        for (String badge : new String[]{"badge-star", "badge-team", "badge-star"})
            assertEquals("200", People.api("POST", "workmates-post", "{\"badgeId\": \"" + badge + "\", \"givenToEmployeeIds\": [\"emp-3\"], \"content\": \"Thanks\"}")[0]);
        detail.finish();
        Activity chloe = People.openProfile(home, "Chloe Nguyen");
        AppDriver.followUntil(chloe, a -> a.findViewById(R.id.thirdKudosView).isShown() && a.findViewById(R.id.txtNumberKudos).isShown(), 0, 60000);
        assertEquals("+1", ((TextView) chloe.findViewById(R.id.txtNumberKudos)).getText().toString());
        AppDriver.tap(chloe.findViewById(R.id.kudosView));
        Activity kudos = AppDriver.followToText(AppDriver.followTo(chloe, KudosDetailActivity.class), "Chloe's Kudos");
        assertTrue(AppDriver.visibleTexts(kudos).contains("Chloe's Kudos"));
    }
}
