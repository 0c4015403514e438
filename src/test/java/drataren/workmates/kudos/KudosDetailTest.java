package drataren.workmates.kudos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.KudosDetailActivity;

/** The kudos a person received and gave, from the home kudos widget. */
@RunWith(RobolectricTestRunner.class)
public class KudosDetailTest {
    /** Acme on the Kudos plan: its home page shows the kudos widgets. */
    @ClassRule
    public static final drataren.workmates.people.TestTenantRule backend =
            new drataren.workmates.people.TestTenantRule("\"subscriptionPlan\": \"Workmates\"", "\"subscriptionPlan\": \"Kudos\"");

    @Test
    public void receivedAndGivenKudosAreListed() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.tap(home.findViewById(R.id.kudosWidgetView).findViewById(R.id.titleView));
        Activity detail = AppDriver.followTo(home, KudosDetailActivity.class);
        // Ben gave Chloe the Hero kudos and has received none
        AppDriver.followToText(detail, "No Kudos Received");
        // turning the phone recreates the screen with the list it shows
        detail = AppDriver.followToText(turn(detail), "No Kudos Received");
        AppDriver.tap(detail.findViewById(R.id.givenHeaderView));
        AppDriver.followToText(detail, "To Chloe Nguyen");
        assertTrue(AppDriver.visibleTexts(detail).contains("Hero"));
        assertFalse(AppDriver.visibleTexts(detail).contains("No Kudos Given"));
        // and so on the given list
        detail = turn(detail);
        AppDriver.tap(detail.findViewById(R.id.givenHeaderView));
        AppDriver.followToText(detail, "To Chloe Nguyen");
    }

    /** Recreates the activity as turning the phone does; returns the new one. */
    private static Activity turn(Activity activity) {
        activity.recreate();
        AppDriver.followUntil(activity, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        return drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity();
    }
}
