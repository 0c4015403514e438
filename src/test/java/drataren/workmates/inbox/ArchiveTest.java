/*
 * Robolectric test of archiving and unarchiving a conversation. It archives from the
 * conversation's options dialog, which closes the conversation, then checks both the inbox tab and
 * the chat service, read through ChatMember with archived=true. It then switches the tab to the
 * archived folder through the title's menu and swipes the row open to reveal Unarchive. After
 * tapping it, the service must list the conversation as not archived.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertTrue;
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

/** Archive a conversation from its options, unarchive it from the archived folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class ArchiveTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void archiveFromTheConversationThenUnarchiveFromTheArchivedFolder() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "Quarterly review");
        Activity chat = openConversation(home, tab, "Quarterly review");
        waitFor(chat, chat.getWindow().getDecorView(), "The slides are in the shared folder.", null);
        AppDriver.tap(chat.findViewById(R.id.imgAction));
        // shownDialogWith finds the dialog by a view it contains, so the options sheet is located
        // by its archive entry.
        android.app.Dialog options = AppDriver.shownDialogWith(R.id.archiveView);
        assertTrue(AppDriver.visibleTexts(options.getWindow().getDecorView()).contains("Archive Conversation"));
        AppDriver.tap(options.findViewById(R.id.archiveView));
        // Archiving closes the conversation screen at once, before the list updates.
        assertTrue(chat.isFinishing());
        // The tab must still list another conversation but no longer the archived one, which shows
        // the list has reloaded rather than emptied.
        waitFor(home, tab, "Boston office move", "Quarterly review");
        ChatMember alice = new ChatMember("alice.carter@acme.example", "Alice-2024");
        String archived = "threads?pageSize=20&reverse=true&archived=true";
        AppDriver.followUntil(home, a -> text(alice, archived).contains("Quarterly review"), 0, 60000);
        assertTrue(text(alice, archived).contains("Quarterly review"));

        AppDriver.tap(tab.findViewById(R.id.txtTitle));
        // Half a second lets the title's menu open before its archive entry is tapped.
        AppDriver.follow(home, 500);
        AppDriver.tap(tab.findViewById(R.id.menuView).findViewById(R.id.txtArchive));
        waitFor(home, tab, "Quarterly review", "Boston office move");
        View row = row(tab, "Quarterly review");
        // The swipe uncovers the row's hidden actions, and in the archived folder the archive
        // action reads Unarchive.
        drag(row);
        assertTrue(AppDriver.visibleTexts(row).contains("Unarchive"));
        AppDriver.tap(row.findViewById(R.id.archiveView));
        // A null shown text means nothing has to appear: the wait only needs the row to leave the
        // archived list.
        waitFor(home, tab, null, "Quarterly review");
        AppDriver.followUntil(home, a -> !text(alice, archived).contains("Quarterly review"), 0, 60000);
        assertTrue(text(alice, "threads?pageSize=20&reverse=true&archived=false").contains("Quarterly review"));
    }
}
