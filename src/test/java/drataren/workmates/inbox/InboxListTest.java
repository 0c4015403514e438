/*
 * Robolectric test of the inbox list on seed data. The tab first lists inbox conversations but not
 * archived ones. A member's name in search then narrows the list, Unread keeps only conversations
 * with new messages, Reset brings the full list back, and the title's menu switches to the
 * archived folder. Each step uses InboxScreens.waitFor, which waits for one text to show and
 * another to go.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.inbox.InboxScreens.*;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** See my conversations (inbox / archived, unread filter, search), on the stand-in's seed data. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class InboxListTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void inboxListsMyConversationsWithUnreadArchiveAndSearch() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "Boston office move");
        List<String> texts = waitFor(home, tab, "No Subject", null);
        // Rows show message previews, so a message text is checked alongside subjects. Holiday
        // party, asserted absent here, shows up later in the archived folder.
        assertTrue(texts.toString(), texts.contains("Can we keep the old whiteboard?"));
        assertFalse(texts.toString(), texts.contains("Holiday party"));
        assertFalse(texts.toString(), texts.contains("Sales pipeline"));

        // search: a member's name finds the conversation with her
        AppDriver.tap(tab.findViewById(R.id.imgSearch));
        ((EditText) tab.findViewById(R.id.edtSearch)).setText("Chloe");
        // The search must keep one conversation and drop another, so a list that has not yet
        // filtered does not pass.
        waitFor(home, tab, "No Subject", "Boston office move");
        AppDriver.tap(tab.findViewById(R.id.imgClearSearch));
        // Clearing the search must bring back the conversation the search hid.
        waitFor(home, tab, "Boston office move", null);

        // unread only: the conversation with David's new message
        AppDriver.tap(byText(tab, "Unread"));
        // With Unread on, one conversation stays and the other must leave, so the filter has to
        // have taken effect.
        waitFor(home, tab, "Boston office move", "No Subject");
        AppDriver.tap(byText(tab, "Reset"));
        waitFor(home, tab, "No Subject", null);

        // the archived folder, from the title's menu
        AppDriver.tap(tab.findViewById(R.id.imgBackSearch));
        AppDriver.tap(tab.findViewById(R.id.txtTitle));
        // Half a second lets the menu open before its archive entry is tapped.
        AppDriver.follow(home, 500);
        AppDriver.tap(tab.findViewById(R.id.menuView).findViewById(R.id.txtArchive));
        // The archived folder must list an archived conversation and drop one from the inbox,
        // proving the list switched folders.
        waitFor(home, tab, "Holiday party", "Boston office move");
    }
}
