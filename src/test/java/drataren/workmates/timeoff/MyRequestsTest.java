/*
 * Checks one employee's time-off list and balances after the screen is recreated, as a rotation
 * would. It formats the start dates of two of the user's requests and one of another employee's.
 * It then checks the order and labels of the rows and that the other employee's row is absent.
 * Finally it switches to the balance tab and checks that each type's label comes directly before
 * its amount.
 */
package drataren.workmates.timeoff;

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
import drataren.workmates.task.Screens;

/** My time-off requests; my balances. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class MyRequestsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void myRequestsAndBalances() {
        // The row texts are computed from the backend's data before signing in, using the same
        // formatter the list is expected to use.
        String vacation = CancelRequestTest.shownStart("tor-1"), sickDay = CancelRequestTest.shownStart("tor-2"), chloes = CancelRequestTest.shownStart("tor-4");
        Activity timeOff = Screens.openTimeOff("alice.carter@acme.example", "Alice-2024");
        // turning the phone recreates the screen and its list of requests
        timeOff.recreate();
        // recreate replaces the activity, so the test waits until the current activity is a new
        // instance and continues with it; the old reference is destroyed.
        AppDriver.followUntil(timeOff, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        timeOff = drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity();
        // her requests, latest leave first, with type and status
        List<String> texts = AppDriver.visibleTexts(AppDriver.followToText(timeOff, "Sick Leave"));
        // visibleTexts keeps screen order, so comparing indexes compares row positions: the
        // vacation row must sit above the sick day.
        assertTrue(texts.toString(), texts.indexOf(vacation) < texts.indexOf(sickDay));
        // The type label comes before the date within a row.
        assertTrue(texts.toString(), texts.indexOf("Vacation") < texts.indexOf(vacation) && texts.contains("Approved"));
        assertFalse(texts.contains(chloes)); // Chloe's
        // the balance of each type
        Screens.tap(timeOff, "Balance");
        texts = AppDriver.visibleTexts(AppDriver.followToText(timeOff, "12 days"));
        // Each type's label must be the text immediately before its amount, so it pairs 12 days
        // with Vacation and 5 days with Sick Leave.
        assertTrue(texts.toString(), texts.indexOf("Vacation") == texts.indexOf("12 days") - 1);
        assertTrue(texts.toString(), texts.indexOf("Sick Leave") == texts.indexOf("5 days") - 1);
    }
}
