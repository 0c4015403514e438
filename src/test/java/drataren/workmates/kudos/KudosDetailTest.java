package drataren.workmates.kudos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.KudosDetailActivity;

/** J065: the kudos a person received and gave, from the home kudos widget. */
@RunWith(RobolectricTestRunner.class)
public class KudosDetailTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void receivedAndGivenKudosAreListed() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        home.findViewById(R.id.kudosWidgetView).findViewById(R.id.titleView).performClick();
        Activity detail = AppDriver.followTo(home, KudosDetailActivity.class);
        // Ben gave Chloe the Hero kudos and has received none
        AppDriver.followToText(detail, "No Kudos Received");
        detail.findViewById(R.id.givenHeaderView).performClick();
        AppDriver.followToText(detail, "To Chloe Nguyen");
        assertTrue(AppDriver.visibleTexts(detail).contains("Hero"));
        assertFalse(AppDriver.visibleTexts(detail).contains("No Kudos Given"));
    }
}
