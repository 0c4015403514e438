/*
 * Turns comments off and audience notification on from the post settings screen, then posts. It
 * reads the stored post through a second account and checks those two flags. It also checks that
 * comment creation is switched off. The settings result is passed back to the composer by hand
 * before Post is tapped, so the composer holds the options when it sends.
 */
package drataren.workmates.compose;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.socialPost.ui.PostSettingActivity;

/** Post options, comments off and the audience notified. */
@RunWith(RobolectricTestRunner.class)
public class PostOptionsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void optionsChosenInTheSettingsGoWithThePost() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Fire drill at 11, no replies needed");
        ComposeSteps.postTo(create, "Acme Robotics");

        AppDriver.tap(create.findViewById(R.id.btnSetting));
        // Keeps the intent the composer started for a result, so that the settings result can be
        // delivered against that same request later.
        Intent asked = shadowOf(create).peekNextStartedActivityForResult().intent;
        Activity settings = ComposeSteps.to(create, PostSettingActivity.class);
        AppDriver.tap(settings.findViewById(R.id.commentSettingView));
        AppDriver.tap(settings.findViewById(R.id.notifySettingView));
        AppDriver.tap(settings.findViewById(R.id.txtDone));
        // the host hands the result back to the composer
        shadowOf(create).receiveResult(asked, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Fire drill at 11, no replies needed") != null, 0, 60000);

        assertTrue(AppDriver.visibleTexts(home).contains("Fire drill at 11, no replies needed"));
        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Fire drill at 11, no replies needed");
        assertFalse(post.get("areCommentsEnabled").getAsBoolean());
        assertTrue(post.get("notifyAudience").getAsBoolean());
        // Along with the two chosen flags, the stored post's comment permissions must deny
        // creating comments.
        assertFalse(post.getAsJsonObject("commentPermissions").get("canCreate").getAsBoolean());
    }
}
