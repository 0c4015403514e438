/*
 * Chloe opens Ben's profile and presses each contact button, picking the work option in the dialog
 * it shows. After each tap the next started activity is taken from the Robolectric shadow, and its
 * action and data are checked: dial, SMS send-to the same number, a mailto to the work address,
 * and Skype. getNextStartedActivity consumes one intent per call, so each read must follow its own
 * tap.
 */
package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** The contact buttons of a profile hand the number or address to the dialer, SMS, mail and Skype apps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ContactTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void contactButtonsHandTheNumberAndAddressToTheirApps() {
        Activity detail = People.openProfile(People.openDirectory("chloe.nguyen@acme.example", "Chloe-2024"), "Ben Ortiz");
        AppDriver.tap(detail.findViewById(R.id.btnActionCall));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnCallWorkPhone).findViewById(R.id.btnCallWorkPhone));
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Ben's work phone, +1 617 555 0102, reaches the dialer whole
        assertEquals("+1 6175550102", call.getData().getSchemeSpecificPart());

        AppDriver.tap(detail.findViewById(R.id.btnActionMsg));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnWorkMsg).findViewById(R.id.btnWorkMsg));
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("+1 6175550102", sms.getData().getSchemeSpecificPart());

        AppDriver.tap(detail.findViewById(R.id.btnActionEmail));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnEmailWork).findViewById(R.id.btnEmailWork));
        // getDataString includes the mailto scheme, unlike getSchemeSpecificPart above.
        assertEquals("mailto:ben.ortiz@acme.example", shadowOf(detail).getNextStartedActivity().getDataString());

        // Skype is reached from the call dialog, not from a button of its own.
        AppDriver.tap(detail.findViewById(R.id.btnActionCall));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnCallSkype).findViewById(R.id.btnCallSkype));
        Intent skype = shadowOf(detail).getNextStartedActivity();
        // Passes if the intent's URI form contains either string.
        assertTrue(skype.toString(), skype.toUri(0).contains("ben.ortiz.acme") || skype.toUri(0).contains("skype"));
    }
}
