package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** J081: start a new conversation with one or more people. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class NewConversationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void j081StartANewConversationWithTwoPeople() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        openInbox(home, "Boston office move").findViewById(R.id.fabMessage).performClick();
        Activity create = AppDriver.followTo(home, CreateThreadActivity.class);
        View screen = create.getWindow().getDecorView();
        ((EditText) create.findViewById(R.id.edtSubject)).setText("Team lunch");
        ((EditText) create.findViewById(R.id.edtMessage)).setText("Lunch on Thursday?");
        // no one chosen yet: Send does nothing
        byText(screen, "Send").performClick();
        assertEquals(create, AppDriver.follow(create, 500));
        assertFalse(create.isFinishing());

        create.findViewById(R.id.txtTo).performClick();
        pick(create, "Chloe Nguyen", "David Kim");
        byText(screen, "Send").performClick();
        Activity chat = AppDriver.followTo(create, MessageActivity.class);
        waitFor(chat, chat.getWindow().getDecorView(), "Lunch on Thursday?", null);
        waitFor(chat, chat.getWindow().getDecorView(), "Team lunch", null);
        // Chloe has the conversation, with the three of them
        JsonObject thread = new ChatMember("chloe.nguyen@acme.example", "Chloe-2024")
                .get("threads?pageSize=20&reverse=true&text=Team").getAsJsonObject().getAsJsonArray("threads").get(0).getAsJsonObject();
        assertEquals("Team lunch", thread.get("name").getAsString());
        assertEquals("[\"emp-1\",\"emp-3\",\"emp-4\"]", ids(thread));
        assertEquals(1, thread.get("unreadCount").getAsInt());
    }
}
