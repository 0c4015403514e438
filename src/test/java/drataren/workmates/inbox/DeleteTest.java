/*
 * Robolectric test of deleting a conversation. The row is swiped open to reveal its delete action,
 * a confirmation dialog asks first, and after confirming the tab drops the conversation. The chat
 * service is then read as two members through ChatMember. Deleting removes the conversation only
 * from the list of the member who deleted it.
 */
package drataren.workmates.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Delete a conversation from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class DeleteTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void deleteAConversationFromItsRow() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "Parking spots");
        View row = row(tab, "Parking spots");
        drag(row);
        AppDriver.tap(row.findViewById(R.id.deleteView));
        // The confirmation dialog is found by its execute button, which is the button later tapped
        // to delete.
        android.app.Dialog confirm = AppDriver.shownDialogWith(R.id.txtExecute);
        // the question comes before its answers
        assertEquals(java.util.List.of("Are you sure you want to delete this conversation.", "No, take me back", "Delete"),
                AppDriver.visibleTexts(confirm.getWindow().getDecorView()));
        AppDriver.tap(confirm.findViewById(R.id.txtExecute));
        // Another conversation must still be listed, so an empty or reloading list does not pass.
        waitFor(home, tab, "Boston office move", "Parking spots");
        // gone for Alice, still there for David
        ChatMember alice = new ChatMember("alice.carter@acme.example", "Alice-2024");
        // The app's list may change before the service does, so the service is polled until the
        // conversation leaves the deleting member's thread list.
        AppDriver.followUntil(home, a -> !text(alice, "threads?pageSize=20&reverse=true").contains("Parking spots"), 0, 60000);
        assertFalse(text(alice, "threads?pageSize=20&reverse=true").contains("Parking spots"));
        // The second member's list is read once, with no wait, since nothing should change for
        // them.
        assertTrue(text(new ChatMember("david.kim@acme.example", "David-2024"), "threads?pageSize=20&reverse=true").contains("Parking spots"));
    }
}
