package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** Read and send messages; a message from another member arrives live, also after the app
 *  was opened six times in one process (each start connects to the chat service again). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MessagesTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void readAndSendMessagesAndAnotherMembersMessageArrivesLive() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        // the user opens the app from the launcher five times more: the saved session goes straight home
        for (int start = 2; start <= 6; start++)
            home = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), HomeActivity.class);
        Activity chat = openConversation(home, openInbox(home, "Boston office move"), "Boston office move");
        View screen = chat.getWindow().getDecorView();
        waitFor(chat, screen, "Can we keep the old whiteboard?", null);
        waitForInput(chat, "Ben, David");

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Yes, it comes with us.");
        AppDriver.tap(chat.findViewById(R.id.txtSend));
        waitFor(chat, screen, "Yes, it comes with us.", null);
        // Ben reads it from the chat service
        ChatMember ben = new ChatMember("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.followUntil(chat, a -> last(ben, "threads/1/messages?pageSize=20&reverse=true").contains("Yes, it comes with us."), 0, 60000);
        JsonObject sent = JsonParser.parseString(last(ben, "threads/1/messages?pageSize=20&reverse=true")).getAsJsonObject();
        assertEquals("emp-1", sent.getAsJsonObject("sentBy").get("id").getAsString());

        // Ben answers from his device: the message shows on Alice's open screen
        org.json.JSONObject message = new org.json.JSONObject().put("threadId", 1).put("content", "Great, I will tell the movers.");
        assertTrue(ben.emit("NEW_MSG", message).toString().contains("Great, I will tell the movers."));
        waitFor(chat, screen, "Great, I will tell the movers.", null);
    }
}
