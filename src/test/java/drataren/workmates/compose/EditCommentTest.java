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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J059: edit my comment. */
@RunWith(RobolectricTestRunner.class)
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
        AppDriver.followUntil(comments, a -> AppDriver.visibleTexts(a).contains("Update"), 0, 60000);
        EditText input = comments.findViewById(R.id.txtComment);
        assertEquals("Congrats to the whole team!", input.getText().toString());
        input.setText("Congrats to the whole team, well earned!");
        AppDriver.tap(comments.findViewById(R.id.btnPost));
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("post-2", "Congrats to the whole team, well") != null
                && ComposeSteps.commentRow(a, "Congrats to the whole team, well earned!") != null, 0, 60000);

        assertNotNull(ComposeSteps.commentRow(comments, "Congrats to the whole team, well earned!"));
        JsonObject stored = ComposeSteps.storedComment("post-2", "Congrats to the whole team, well");
        assertEquals("cmt-compose-1", stored.get("id").getAsString());
        assertTrue(stored.get("isCommentEdited").getAsBoolean());
        assertNull(ComposeSteps.storedComment("post-2", "Congrats to the whole team!"));
    }
}
