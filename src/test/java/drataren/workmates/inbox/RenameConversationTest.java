/*
 * Renames a conversation from its details screen and checks that both the chat and another member
 * see the new name. A tap on the title opens the details. The test only types the new name and
 * taps back, so leaving the details screen is what carries the name back to the chat, whose title
 * then changes from the old name to the new one. Another member's view of the latest message and
 * of the thread record confirm that the server stored it.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.inbox.ui.ThreadActivity;

/** Rename a conversation from its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class RenameConversationTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void renameAConversationFromItsDetails() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity chat = openConversation(home, openInbox(home, "No Subject"), "No Subject");
        View screen = chat.getWindow().getDecorView();
        waitFor(chat, screen, "Yes, at 3 pm.", null);
        AppDriver.tap(chat.findViewById(R.id.txtTitle));
        Activity details = AppDriver.followTo(chat, ThreadActivity.class);
        waitFor(details, details.getWindow().getDecorView(), "Add people", null);
        ((EditText) byText(details.getWindow().getDecorView(), "Add people").getRootView().findViewById(R.id.recyclerView).findViewById(R.id.edtThreadName)).setText("Berlin hires");
        AppDriver.tap(details.findViewById(R.id.imgBack));
        // This wait also passes the old title, where the other waits pass null.
        waitFor(chat, screen, "Berlin hires", "No Subject");
        // Chloe sees the new name
        ChatMember chloe = new ChatMember("chloe.nguyen@acme.example", "Chloe-2024");
        // Another member sees the rename in the thread's latest message. That message is polled
        // for before the thread record is read.
        AppDriver.followUntil(chat, a -> last(chloe, "threads/2/messages?pageSize=20&reverse=true").contains("Berlin hires"), 0, 60000);
        assertEquals("Berlin hires", chloe.get("threads/2?includeInactiveMembers=true").getAsJsonObject().get("name").getAsString());
    }
}
