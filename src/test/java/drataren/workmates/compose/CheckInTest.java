package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.checkin.ui.CheckInListActivity;

/** Check in at a place (the host grants the location permission). */
@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aPlacePickedNearbyGoesWithThePost() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Team breakfast before the offsite");
        // Granted before the tap, so the places list can load without a permission prompt.
        org.robolectric.Shadows.shadowOf(create.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        AppDriver.tap(create.findViewById(R.id.btnCheckin));
        Activity places = ComposeSteps.to(create, CheckInListActivity.class);
        // Tapping the place closes the places screen; the follow below lets the composer take the
        // place.
        ComposeSteps.clickRow(places, places.findViewById(R.id.recyclerView), "Corner Cafe");
        AppDriver.follow(create, 300);
        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        // Checks the row for null before reading its texts, since the row may not be on screen
        // yet.
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Team breakfast before the offsite") != null
                && AppDriver.visibleTexts(ComposeSteps.feedRow(a, "Team breakfast before the offsite")).contains("Alice Carter is at Corner Cafe"), 0, 60000);

        assertTrue(AppDriver.visibleTexts(ComposeSteps.feedRow(home, "Team breakfast before the offsite")).contains("Alice Carter is at Corner Cafe"));
        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Team breakfast before the offsite");
        assertEquals("Corner Cafe", post.getAsJsonObject("checkin").get("name").getAsString());
    }
}
