/*
 * Signs in, opens the inbox on one conversation and swipes its row twice, first to mute it and
 * then to unmute it. After each tap it checks that the row's label has flipped. It then reads
 * thread 7 from the backend as the signed-in member until the muted flag matches.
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

/** Mute and unmute a conversation from its row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class MuteTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void muteThenUnmuteAConversationFromItsRow() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        View tab = openInbox(home, "Security training");
        ChatMember alice = new ChatMember("alice.carter@acme.example", "Alice-2024");
        // Mute comes first, so after the first tap the row's action must read Unmute and after the
        // second tap Mute; the order of the array sets both expectations.
        for (boolean mute : new boolean[]{true, false}) {
            View row = row(tab, "Security training");
            drag(row);
            AppDriver.tap(row.findViewById(R.id.muteView));
            assertTrue(AppDriver.visibleTexts(row).contains(mute ? "Unmute" : "Mute"));
            // The backend change is checked by polling before the assertion. The JSON is matched
            // as raw text, so "muted":true or "muted":false must appear with no space after the
            // colon.
            AppDriver.followUntil(home, a -> text(alice, "threads/7").contains("\"muted\":" + mute), 0, 60000);
            assertTrue(text(alice, "threads/7").contains("\"muted\":" + mute));
        }
    }
}
