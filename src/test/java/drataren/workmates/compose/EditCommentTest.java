package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Edit my comment. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first sign-in first
public class EditCommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void editMyCommentOnAPostOfTheFeedReplacesItsText() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.openComments(home, "Release 4.2 is out. Thanks everyone who helped test it!");
        AppDriver.followUntil(comments, a -> ComposeSteps.commentRow(a, "Congrats to the whole team!") != null, 0, 60000);

        AppDriver.tap(ComposeSteps.commentRow(comments, "Congrats to the whole team!"));
        Dialog menu = ComposeSteps.waitForDialog(comments, R.id.btnEdit);
        AppDriver.tap(menu.findViewById(R.id.btnEdit));
        // Seeing Update on screen is the sign that edit mode has begun.
        AppDriver.followUntil(comments, a -> AppDriver.visibleTexts(a).contains("Update"), 0, 60000);
        EditText input = comments.findViewById(R.id.txtComment);
        assertEquals("Congrats to the whole team!", input.getText().toString());
        input.setText("Congrats to the whole team, well earned!");
        AppDriver.tap(comments.findViewById(R.id.btnPost));
        // Found by a prefix the old text lacks, so only the edited comment matches.
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("post-2", "Congrats to the whole team, well") != null
                && ComposeSteps.commentRow(a, "Congrats to the whole team, well earned!") != null, 0, 60000);

        assertNotNull(ComposeSteps.commentRow(comments, "Congrats to the whole team, well earned!"));
        JsonObject stored = ComposeSteps.storedComment("post-2", "Congrats to the whole team, well");
        // The same id as before shows the edit replaced the comment rather than adding one.
        assertEquals("cmt-compose-1", stored.get("id").getAsString());
        assertTrue(stored.get("isCommentEdited").getAsBoolean());
        // The old text's full prefix, with its exclamation mark, no longer matches any stored
        // comment.
        assertNull(ComposeSteps.storedComment("post-2", "Congrats to the whole team!"));
    }

    /** After the edit above (the saved session, Alice's): my comment tapped, its menu closed with back, then a new
     *  comment written: it is stored beside the first, which keeps its text. */
    @Test
    public void newCommentAfterClosingTheCommentMenuIsNotAnEdit() {
        // The session saved by the first test is reused when present: the app starts from its
        // startup screen and follows to home. Otherwise Alice signs in again.
        Activity home = drataren.workmates.account.store.AuthenticationStore.isAuthenticated()
                ? AppDriver.followTo(AppDriver.start(drataren.workmates.shared.infrastructure.framework.ActivityStartup.class, null, 500),
                drataren.workmates.home.ui.HomeActivity.class)
                : AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.openComments(home, "Release 4.2 is out. Thanks everyone who helped test it!");
        ComposeSteps.comment(comments, "post-2", "I will share the notes with support.");

        AppDriver.tap(ComposeSteps.commentRow(comments, "I will share the notes with support."));
        // Back closes the menu without choosing Edit, so the next comment must go out as a new
        // one.
        ComposeSteps.waitForDialog(comments, R.id.btnEdit).onBackPressed();
        ComposeSteps.comment(comments, "post-2", "Support has them now.");

        // The first comment is still found by its full text, so the second did not replace it.
        assertNotNull(ComposeSteps.storedComment("post-2", "I will share the notes with support."));
        assertNotNull(ComposeSteps.commentRow(comments, "I will share the notes with support."));
    }
}
