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

/** J047 with a custom audience: one location of the company feed. */
@RunWith(RobolectricTestRunner.class)
public class PostAudienceTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void postToOneLocationKeepsItsAudience() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Berlin team dinner at eight");
        ComposeSteps.postToUnit(create, "Berlin");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Berlin team dinner at eight") != null, 0, 60000);

        assertTrue(AppDriver.visibleTexts(home).contains("Berlin team dinner at eight"));
        JsonObject post = ComposeSteps.latestPost(home, "chloe.nguyen@acme.example", "Chloe-2024", "Berlin team dinner at eight");
        assertEquals("RestrictedLocations", post.get("privacyType").getAsString());
        JsonObject privacy = post.getAsJsonArray("privacies").get(0).getAsJsonObject();
        assertEquals("Location", privacy.get("entityName").getAsString());
        assertEquals("[\"loc-ber\"]", privacy.get("entityIds").toString());
    }
}
