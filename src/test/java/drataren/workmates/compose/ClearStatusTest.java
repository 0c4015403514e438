package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Ben, on approved time off today, taps "Back To Office" on his own profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ClearStatusTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void backToOffice() {
        Activity detail = StatusUpdateTest.openOwnProfile("ben.ortiz@acme.example", "Ben-2024", "Ben Ortiz");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.btnBackToOffice).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.btnBackToOffice));
        // GONE, not just hidden, is the sign that the app took the tap.
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.btnBackToOffice).getVisibility() == View.GONE, 0, 60000);

        // the delete runs after the button goes
        AppDriver.followUntil(detail, a -> BackendRule.server().getData().get("timeOff").toString().contains("backInOfficeOn"), 0, 60000);
        // Both checks run on the whole timeOff data as text, so they show the record is still
        // there and that some entry holds the back-in-office field.
        assertTrue(BackendRule.server().getData().get("timeOff").toString().contains("\"id\":\"tor-home-1\"")
                && BackendRule.server().getData().get("timeOff").toString().contains("backInOfficeOn"));
        assertEquals("Available", BackendRule.server().getData().findEmployee("emp-2").get("leaveStatus").getAsString());
    }
}
