/*
 * Robolectric test of adding a member to a conversation. It signs in, opens a conversation from
 * the inbox tab, taps the title to reach ThreadActivity, taps Add people and picks one person with
 * InboxScreens.pick. It then checks the app's header, and also checks the chat service's own
 * record of the thread, read as another member through ChatMember.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.inbox.ui.ThreadActivity;

/** Add people to a conversation from its details. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AddPeopleTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void addPeopleToAConversation() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity chat = openConversation(home, openInbox(home, "Hiring plan"), "Hiring plan");
        View screen = chat.getWindow().getDecorView();
        waitFor(chat, screen, "We need two engineers in Berlin.", null);
        AppDriver.tap(chat.findViewById(R.id.txtTitle));
        Activity details = AppDriver.followTo(chat, ThreadActivity.class);
        waitFor(details, details.getWindow().getDecorView(), "Add people", null);
        AppDriver.tap(byText(details.getWindow().getDecorView(), "Add people"));
        pick(details, "Chloe Nguyen");
        // The members line under the title must grow to include the picked person, which happens
        // only once the app has the new member.
        waitFor(chat, screen, "Ben, Chloe", null);
        // Ben's conversation now has Chloe
        ChatMember ben = new ChatMember("ben.ortiz@acme.example", "Ben-2024");
        // The newest message, as another member reads it, is polled until it carries the new
        // member's id.
        AppDriver.followUntil(chat, a -> last(ben, "threads/8/messages?pageSize=20&reverse=true").contains("emp-3"), 0, 60000);
        // The thread is then read with inactive members included, and its member ids must be
        // exactly these three, in this order.
        assertEquals("[\"emp-1\",\"emp-2\",\"emp-3\"]", ids(ben.get("threads/8?includeInactiveMembers=true").getAsJsonObject()));
    }
}
