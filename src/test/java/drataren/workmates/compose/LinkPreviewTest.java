/*
 * Types a link into a new post and waits for the composer's preview to show the linked page's
 * title. It checks that the preview's title column takes most of the preview's width. It then
 * posts, and reads the stored post to confirm that the article's title and URL went with it.
 */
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

/** A link typed into a post gets a preview with the linked page's title. */
@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aTypedLinkShowsThePagesTitleAndGoesWithThePost() {
        // Builds the link from the api.root system property by swapping the API path for the
        // page's path, so the page is served from the backend's own host. If the property lacks
        // "api/v6.3/", the link is left unchanged.
        String link = System.getProperty("api.root").replace("api/v6.3/", "pages/handbook");
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        EditText text = create.findViewById(R.id.txtMain);
        text.setText("New handbook is out " + link);
        // Moves the cursor to the end and adds a space there, so the link ends as it would when
        // typed followed by a space.
        text.setSelection(text.length());
        text.getText().insert(text.length(), " ");
        AppDriver.followUntil(create, a -> AppDriver.visibleTexts(a).contains("Employee Handbook 2027"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(create).contains("Employee Handbook 2027"));
        // the title column, not the remove icon beside it, takes the preview's free width
        android.view.ViewGroup preview = create.findViewById(R.id.attachmentArticleView);
        AppDriver.follow(create, 200);
        assertTrue("title column " + preview.getChildAt(1).getWidth() + " of " + preview.getWidth() + " px",
                preview.getChildAt(1).getWidth() > preview.getWidth() / 2);
        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Employee Handbook 2027") != null, 0, 60000);

        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Employee Handbook 2027");
        assertEquals("Employee Handbook 2027", post.getAsJsonObject("articleDetails").get("title").getAsString());
        // The stored URL must match the built link exactly, with no trailing space or other
        // change.
        assertEquals(link, post.getAsJsonObject("articleDetails").get("articleUrl").getAsString());
    }
}
