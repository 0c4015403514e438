package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Comment with an @mention on a post the feed already holds. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void commentWithAMentionShowsUnderThePostAndIsStored() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        Activity comments = ComposeSteps.openComments(home, "Closed the Northwind deal today.");
        EditText input = comments.findViewById(R.id.txtComment);
        input.setText("Well done @Be");
        // Cursor at the end, right after the partial name @Be that the mention list is matched
        // against.
        input.setSelection(input.length());
        RecyclerView people = comments.findViewById(R.id.mentionLst);
        AppDriver.followUntil(comments, a -> ComposeSteps.row(people, "Ben Ortiz") != null, 0, 60000);
        AppDriver.tap(ComposeSteps.row(people, "Ben Ortiz"));
        input.append(" and team");
        AppDriver.tap(comments.findViewById(R.id.btnPost));
        // Waits for both sides: the stored comment, found by its opening words, and the row
        // showing the mention as a plain name.
        AppDriver.followUntil(comments, a -> ComposeSteps.storedComment("post-4", "Well done") != null
                && ComposeSteps.commentRow(a, "Well done Ben Ortiz and team") != null, 0, 60000);

        assertNotNull(ComposeSteps.commentRow(comments, "Well done Ben Ortiz and team"));
        JsonObject stored = ComposeSteps.storedComment("post-4", "Well done");
        // Stored, the mention carries the name and the id in markup; shown, it is only the name.
        assertEquals("Well done @[Ben Ortiz](emp-2) and team", stored.get("content").getAsString());
        // The author is the signed-in employee's id, not the mentioned one's.
        assertEquals("emp-3", stored.get("authorId").getAsString());
    }
}
