package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** A text post to the company feed. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void textPostToTheCompanyFeedHeadsTheFeed() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Lunch and learn on Thursday");
        ComposeSteps.postTo(create, "Acme Robotics");
        // Once the company feed is chosen, the composer names it Company Feed.
        assertTrue(AppDriver.visibleTexts(create).contains("Company Feed"));
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Lunch and learn on Thursday") != null, 0, 60000);

        List<String> texts = AppDriver.visibleTexts(home);
        int ours = texts.indexOf("Lunch and learn on Thursday");
        assertTrue(ours >= 0);
        // Each older post may be off screen (index -1); if it shows, it must sit below ours in the
        // visible text order.
        for (String older : new String[]{"Release 4.2 is out. Thanks everyone who helped test it!", "Closed the Northwind deal today."})
            assertTrue(texts.indexOf(older) < 0 || texts.indexOf(older) > ours);
        JsonObject latest = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Lunch and learn on Thursday");
        assertEquals("Lunch and learn on Thursday", latest.get("content").getAsString());
        assertEquals("emp-1", latest.get("authorId").getAsString());
        // Everyone comes from the audience dialog that postTo answers for the company feed.
        assertEquals("Everyone", latest.get("privacyType").getAsString());
    }
}
