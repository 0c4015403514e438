package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;

/** J058: comment on a post. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void commentOnAPostShowsUnderItAndIsStored() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity comments = ComposeSteps.postAndOpenComments(home, "Who has the projector adapter?");
        ComposeSteps.comment(comments, "Found it in room 2");

        assertNotNull(ComposeSteps.commentRow(comments, "Found it in room 2"));
        JsonObject stored = ComposeSteps.storedComment("Found it in room 2");
        assertEquals("emp-1", stored.get("authorId").getAsString());
        assertEquals(0, stored.get("likeCount").getAsInt());
    }
}
