package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import drataren.workmates.inbox.ui.CreateThreadActivity;
import drataren.workmates.inbox.ui.MessageActivity;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;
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

    /** Picks the people by name on the people picker the app opened, then taps Done. */
    static void pick(Activity from, String... names) {
        Activity picker = AppDriver.followTo(from, PeopleSelectionListActivity.class);
        View screen = picker.getWindow().getDecorView();
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.recyclerView);
        for (String name : names) {
            // scrolls the list down to the person
            AppDriver.followUntil(picker, a -> byText(screen, name) != null || !list.canScrollVertically(1) && list.getChildCount() > 0, 0, 20000);
            for (int i = 0; i < 20 && byText(screen, name) == null; i++) {
                list.scrollBy(0, 200);
                AppDriver.follow(picker, 100);
            }
            View row = byText(screen, name);
            while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
            row.performClick();
        }
        shadowOf(picker).clickMenuItem(R.id.mnuDone);
        AppDriver.follow(picker, 300);
    }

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

    /** The member ids of a conversation as the chat service sends it, as a JSON array text. */
    static String ids(JsonObject thread) {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        for (com.google.gson.JsonElement member : thread.getAsJsonArray("members"))
            ids.add(member.getAsJsonObject().get("id"));
        return ids.toString();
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
