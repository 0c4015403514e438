package drataren.workmates.timeoff;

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
import drataren.workmates.timeOff.ui.TimeOffFutureLeaveActivity;

/**
 * J106: my upcoming leave. Nothing in the app starts this screen; the test starts it through its
 * own startActivity, as its caller would, once signed in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UpcomingLeaveTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aliceSeesHerApprovedVacationButNotHerPastSickDay() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        TimeOffFutureLeaveActivity.startActivity(home);
        Activity upcoming = AppDriver.followTo(home, TimeOffFutureLeaveActivity.class);
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(upcoming, "Vacation"));
        assertTrue(texts.toString(), !texts.contains("Sick Leave"));
    }
}
