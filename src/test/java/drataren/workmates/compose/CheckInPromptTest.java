package drataren.workmates.compose;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.checkin.ui.CheckInListActivity;

/** The first check-in, when the app has yet to ask for the location (a test class of its own: the
 *  app's state is kept for the process). */
@RunWith(RobolectricTestRunner.class)
public class CheckInPromptTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The first check-in asks for the location: the places show once the user allows it, though
     *  memory was reclaimed while the prompt showed (as a device does while the user reads it). */
    @Test
    public void placesShowOnceTheLocationIsAllowed() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        AppDriver.tap(create.findViewById(R.id.btnCheckin));
        Activity places = ComposeSteps.to(create, CheckInListActivity.class);
        ShadowActivity.PermissionsRequest prompt = Shadows.shadowOf(places).getLastRequestedPermission();
        System.gc();
        Shadows.shadowOf(places.getApplication()).grantPermissions(prompt.requestedPermissions);
        places.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        ComposeSteps.clickRow(places, places.findViewById(R.id.recyclerView), "Corner Cafe");
        assertTrue(places.isFinishing());
    }
}
