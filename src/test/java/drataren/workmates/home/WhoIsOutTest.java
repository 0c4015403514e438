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

/** J021: who is out of office today and soon. */
@RunWith(RobolectricTestRunner.class)
public class WhoIsOutTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void whoIsOutShowsTodayAndTheComingDays() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        HomeSteps.waitForTexts(home, "person out today");
        home.findViewById(R.id.peopleOutView).performClick();
        Activity out = AppDriver.followTo(home, TimeOffPeopleLeaveActivity.class);
        List<String> texts = HomeSteps.waitForTexts(out, "Ben Ortiz");
        assertTrue(texts.toString(), texts.contains("Vacation"));
    }
}
