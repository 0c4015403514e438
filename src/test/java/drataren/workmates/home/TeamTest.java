package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.BirthdayListActivity;
import drataren.workmates.home.ui.CompanyEventItemView;
import drataren.workmates.timeOff.ui.TimeOffPeopleLeaveActivity;

/** My team on the home dashboard. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void myTeamShowsMyReportsAndListsThem() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        // Alice's active direct reports in the stand-in: the first by name is shown, the others counted
        int reports = 0;
        for (com.google.gson.JsonElement item : HomeSteps.data("employees").getAsJsonArray()) {
            com.google.gson.JsonObject employee = item.getAsJsonObject();
            if (employee.has("managerId") && employee.get("managerId").getAsString().equals("emp-1") && employee.get("isActive").getAsBoolean())
                reports++;
        }
        HomeSteps.waitForTexts(home, "Ben Ortiz", "+ " + (reports - 1));
        // the card's own name (a feed row may show the name before the card has it)
        AppDriver.followUntil(home, a -> a.findViewById(R.id.txtdirectReporteeName) != null
                && "Ben Ortiz".equals(((android.widget.TextView) a.findViewById(R.id.txtdirectReporteeName)).getText().toString()), 0, 60000);
        assertEquals("Ben Ortiz", ((android.widget.TextView) home.findViewById(R.id.txtdirectReporteeName)).getText().toString());
        AppDriver.tap(home.findViewById(R.id.numLayout));
        Activity list = AppDriver.followTo(home, drataren.workmates.people.ui.peopleList.PeopleListActivity.class);
        List<String> texts = HomeSteps.waitForTexts(list, "Ben Ortiz", "David Kim");
        // Chloe reports to Ben, not to Alice
        assertTrue(texts.toString(), !texts.contains("Chloe Nguyen"));
    }
}
