package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J054: a poll, which waits for every answer. */
@RunWith(RobolectricTestRunner.class)
public class PollTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void pollWithAnEmptyAnswerWaitsThenPostsWithItsAnswers() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, true);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Where should we hold the offsite?");
        ViewGroup answers = create.findViewById(R.id.answerContentView);
        ((EditText) answers.getChildAt(0).findViewById(R.id.edtAnswer)).setText("Lisbon");
        ComposeSteps.postTo(create, "Acme Robotics");
        // the second answer is still empty: no posting yet
        assertFalse(create.findViewById(R.id.txtPost).isEnabled());
        ((EditText) answers.getChildAt(1).findViewById(R.id.edtAnswer)).setText("Prague");
        AppDriver.tap(create.findViewById(R.id.addAnswerView));
        ((EditText) answers.getChildAt(2).findViewById(R.id.edtAnswer)).setText("Vienna");
        AppDriver.follow(create, 200);
        assertTrue(create.findViewById(R.id.txtPost).isEnabled());
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Where should we hold the offsite?") != null && AppDriver.visibleTexts(ComposeSteps.feedRow(a, "Where should we hold the offsite?")).contains("Vienna"), 0, 60000);

        List<String> texts = AppDriver.visibleTexts(home);
        assertTrue(texts.containsAll(Arrays.asList("Where should we hold the offsite?", "Lisbon", "Prague", "Vienna")));
        JsonObject poll = ComposeSteps.latestPost(home, "chloe.nguyen@acme.example", "Chloe-2024", "Where should we hold the offsite?");
        assertEquals("emp-1", poll.get("authorId").getAsString());
        assertEquals("PollPost", poll.get("contentType").getAsString());
        JsonArray stored = poll.getAsJsonObject("pollDetails").getAsJsonArray("answers");
        assertEquals(3, stored.size());
        assertEquals("Vienna", stored.get(2).getAsJsonObject().get("content").getAsString());
        assertEquals(2, stored.get(2).getAsJsonObject().get("sortIndex").getAsInt());
    }
}
