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
    public void editMyCommentReplacesItsText() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.postAndOpenComments(home, "Standup moves to 9:30");
        ComposeSteps.comment(comments, "Works for me");
        String id = ComposeSteps.storedComment("Works for me").get("id").getAsString();

        ComposeSteps.commentRow(comments, "Works for me").performClick();
        Dialog menu = ComposeSteps.waitForDialog(comments, R.id.btnEdit);
        menu.findViewById(R.id.btnEdit).performClick();
        AppDriver.followUntil(comments, a -> AppDriver.visibleTexts(a).contains("Update"), 0, 60000);
        EditText input = comments.findViewById(R.id.txtComment);
        assertEquals("Works for me", input.getText().toString());
        input.setText("Works for me, see you there");
        comments.findViewById(R.id.btnPost).performClick();
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("Works for me, see you there") != null
                && ComposeSteps.commentRow(a, "Works for me, see you there") != null, 0, 60000);

        assertNotNull(ComposeSteps.commentRow(comments, "Works for me, see you there"));
        JsonObject stored = ComposeSteps.storedComment("Works for me, see you there");
        assertEquals(id, stored.get("id").getAsString());
        assertTrue(stored.get("isCommentEdited").getAsBoolean());
        assertNull(ComposeSteps.storedComment("Works for me"));
    }
}
