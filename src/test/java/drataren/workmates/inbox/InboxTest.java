package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.inbox.ui.ThreadListFragment;

/** J080-J089: the Inbox tab and its conversations, on the chat stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Signs in as Alice and opens the Inbox tab; returns the tab's view once it lists the text. */
    static View openInbox(Activity home, String text) {
        home.findViewById(R.id.inboxView).performClick();
        View[] tab = new View[1];
        AppDriver.followUntil(home, a -> {
            for (Fragment fragment : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
                if (fragment instanceof ThreadListFragment && fragment.getView() != null && fragment.getView().isShown())
                    tab[0] = fragment.getView();
            return tab[0] != null && AppDriver.visibleTexts(tab[0]).contains(text);
        }, 0, 20000);
        return tab[0];
    }

    /** The shown view whose text is the given one, or null. */
    static View byText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** Follows the app until the view shows the first text and not the second (null: any); fails
     *  when it does not within 20 s. */
    static List<String> waitFor(Activity activity, View view, String shown, String hidden) {
        AppDriver.followUntil(activity, a -> {
            List<String> texts = AppDriver.visibleTexts(view);
            return (shown == null || texts.contains(shown)) && (hidden == null || !texts.contains(hidden));
        }, 0, 20000);
        List<String> texts = AppDriver.visibleTexts(view);
        assertTrue(texts.toString(), (shown == null || texts.contains(shown)) && (hidden == null || !texts.contains(hidden)));
        return texts;
    }

    @Test
    public void j080InboxListsMyConversationsWithUnreadArchiveAndSearch() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "Boston office move");
        List<String> texts = waitFor(home, tab, "No Subject", null);
        assertTrue(texts.toString(), texts.contains("Can we keep the old whiteboard?"));
        assertFalse(texts.toString(), texts.contains("Holiday party"));
        assertFalse(texts.toString(), texts.contains("Sales pipeline"));

        // search: a member's name finds the conversation with her
        tab.findViewById(R.id.imgSearch).performClick();
        ((EditText) tab.findViewById(R.id.edtSearch)).setText("Chloe");
        waitFor(home, tab, "No Subject", "Boston office move");
        tab.findViewById(R.id.imgClearSearch).performClick();
        waitFor(home, tab, "Boston office move", null);

        // unread only: the conversation with David's new message
        byText(tab, "Unread").performClick();
        waitFor(home, tab, "Boston office move", "No Subject");
        byText(tab, "Reset").performClick();
        waitFor(home, tab, "No Subject", null);

        // the archived folder, from the title's menu
        tab.findViewById(R.id.imgBackSearch).performClick();
        tab.findViewById(R.id.txtTitle).performClick();
        AppDriver.follow(home, 500);
        tab.findViewById(R.id.menuView).findViewById(R.id.txtArchive).performClick();
        waitFor(home, tab, "Holiday party", "Boston office move");
    }

    /** Taps the conversation row that shows the text; returns the screen the app opens. */
    static Activity openConversation(Activity home, View tab, String text) {
        View row = byText(tab, text);
        while (!(row instanceof drataren.workmates.shared.ui.view.SwipeLayout)) row = (View) row.getParent();
        row.performClick();
        return AppDriver.followTo(home, MessageActivity.class);
    }

    @Test
    public void j082ReadAndSendMessagesAndAnotherMembersMessageArrivesLive() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity chat = openConversation(home, openInbox(home, "Boston office move"), "Boston office move");
        View screen = chat.getWindow().getDecorView();
        waitFor(chat, screen, "Can we keep the old whiteboard?", null);

        ((EditText) chat.findViewById(R.id.edtMessage)).setText("Yes, it comes with us.");
        chat.findViewById(R.id.txtSend).performClick();
        waitFor(chat, screen, "Yes, it comes with us.", null);
        // Ben reads it from the chat service
        ChatMember ben = new ChatMember("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.followUntil(chat, a -> last(ben, "threads/1/messages?pageSize=20&reverse=true").contains("Yes, it comes with us."), 0, 20000);
        JsonObject sent = JsonParser.parseString(last(ben, "threads/1/messages?pageSize=20&reverse=true")).getAsJsonObject();
        assertEquals("emp-1", sent.getAsJsonObject("sentBy").get("id").getAsString());

        // Ben answers from his device: the message shows on Alice's open screen
        org.json.JSONObject message = new org.json.JSONObject().put("threadId", 1).put("content", "Great, I will tell the movers.");
        assertTrue(ben.emit("NEW_MSG", message).toString().contains("Great, I will tell the movers."));
        waitFor(chat, screen, "Great, I will tell the movers.", null);
    }

    /** The newest message of a conversation as the member reads it, as JSON text. */
    static String last(ChatMember member, String path) {
        try {
            com.google.gson.JsonArray messages = member.get(path).getAsJsonArray();
            return messages.get(messages.size() - 1).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
