/*
 * Runs the creation of a conversation end to end, starting from the inbox's compose button. On the
 * create screen it checks that the subject row raises the soft keyboard and that Send with no
 * recipient leaves the screen open. It then picks two people and sends. It waits for the chat
 * screen to show the message and the subject, and finally queries the backend as one recipient to
 * check the thread's name, members and unread count.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.inbox.ui.CreateThreadActivity;
import drataren.workmates.inbox.ui.MessageActivity;

/** Start a new conversation with one or more people. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class NewConversationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void startANewConversationWithTwoPeople() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(openInbox(home, "Boston office move").findViewById(R.id.fabMessage));
        Activity create = AppDriver.followTo(home, CreateThreadActivity.class);
        View screen = create.getWindow().getDecorView();
        // the subject row brings up the keyboard for its field
        AppDriver.tap(create.findViewById(R.id.subjectView));
        // Robolectric's shadow of the input method manager records whether the app asked for the
        // soft keyboard to be shown.
        assertTrue(org.robolectric.Shadows.shadowOf((android.view.inputmethod.InputMethodManager) create.getSystemService(android.content.Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        ((EditText) create.findViewById(R.id.edtSubject)).setText("Team lunch");
        ((EditText) create.findViewById(R.id.edtMessage)).setText("Lunch on Thursday?");
        // no one chosen yet: Send does nothing
        AppDriver.tap(byText(screen, "Send"));
        // Follow still returns the same activity after 500 ms and that activity is not finishing,
        // so Send caused no navigation while no recipient was chosen.
        assertEquals(create, AppDriver.follow(create, 500));
        assertFalse(create.isFinishing());

        AppDriver.tap(create.findViewById(R.id.txtTo));
        pick(create, "Chloe Nguyen", "David Kim");
        AppDriver.tap(byText(screen, "Send"));
        Activity chat = AppDriver.followTo(create, MessageActivity.class);
        waitFor(chat, chat.getWindow().getDecorView(), "Lunch on Thursday?", null);
        waitFor(chat, chat.getWindow().getDecorView(), "Team lunch", null);
        // Chloe has the conversation, with the three of them
        JsonObject thread = new ChatMember("chloe.nguyen@acme.example", "Chloe-2024")
                .get("threads?pageSize=20&reverse=true&text=Team").getAsJsonObject().getAsJsonArray("threads").get(0).getAsJsonObject();
        assertEquals("Team lunch", thread.get("name").getAsString());
        // The ids are the sender, emp-1, and the two picked people. The array text is compared as
        // a whole, so the order the backend returns matters.
        assertEquals("[\"emp-1\",\"emp-3\",\"emp-4\"]", ids(thread));
        // The one unread message is the opening message, which the recipient has not read yet.
        assertEquals(1, thread.get("unreadCount").getAsInt());
    }
}
