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

/** A text post with a custom audience, from the company feed's page: one location of the company feed. */
@RunWith(RobolectricTestRunner.class)
public class PostAudienceTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void postToOneLocationKeepsItsAudience() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        Activity company = ComposeSteps.openCompanyFeed(home);
        Activity create = ComposeSteps.composer(company, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Berlin team dinner at eight");
        ComposeSteps.postToUnit(create, "Berlin");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        // the card as the stand-in's answer draws it (no longer faded) offers Comment at once: the live reload of a new post is the feed tab's, not this page's
        AppDriver.followUntil(company, a -> ComposeSteps.feedRow(a, "Berlin team dinner at eight") != null
                && ComposeSteps.feedRow(a, "Berlin team dinner at eight").findViewById(R.id.mainView).getAlpha() == 1f, 0, 60000);

        assertTrue("the new card offers Comment", ComposeSteps.feedRow(company, "Berlin team dinner at eight").findViewById(R.id.commentView).isShown());
        JsonObject post = ComposeSteps.latestPost(home, "chloe.nguyen@acme.example", "Chloe-2024", "Berlin team dinner at eight");
        assertEquals("RestrictedLocations", post.get("privacyType").getAsString());
        JsonObject privacy = post.getAsJsonArray("privacies").get(0).getAsJsonObject();
        assertEquals("Location", privacy.get("entityName").getAsString());
        assertEquals("[\"loc-ber\"]", privacy.get("entityIds").toString());
    }
}
