/*
 * Signs in, waits for the home birthday header and taps it, then checks that the birthday list
 * shows both upcoming kinds of entry and leaves out anyone whose date is past or too far off.
 */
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

/** Upcoming birthdays and work anniversaries. */
@RunWith(RobolectricTestRunner.class)
public class BirthdaysTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void birthdayHeaderListsTheComingBirthdaysAndAnniversaries() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        // Waiting for the header's text first makes sure its data has loaded before the tap.
        HomeSteps.waitForTexts(home, "Birthday");
        AppDriver.tap(home.findViewById(R.id.headerBirthdayView));
        Activity list = AppDriver.followTo(home, BirthdayListActivity.class);
        // Once both names are visible, waitForTexts returns every visible text of the list; the
        // asserts print that list as their failure message.
        List<String> texts = HomeSteps.waitForTexts(list, "Ben Ortiz", "Alice Carter");
        assertTrue(texts.toString(), texts.contains("Birthday") && texts.contains("9th Work Anniversary"));
        // David's birthday (Mar 30) is more than 90 days away, Chloe's (Dec 3) has passed
        assertTrue(texts.toString(), !texts.contains("David Kim") && !texts.contains("Chloe Nguyen"));
    }
}
