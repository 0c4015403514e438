/*
 * Holds two drawer tests. The first signs Alice in, waits for the unseen badge to read "3", and
 * opens the drawer to check the newest row. It then waits for the badge to hide and asks the
 * backend's notification/report, through NotificationSteps, for an unseen count of zero. Finally
 * it scrolls to the last row so the older page loads. The second signs Ben in and checks that a
 * mention made by Alice reads as a mention.
 */
package drataren.workmates.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** The bell's drawer of in-app notifications, its unseen badge and its paging. */
@RunWith(RobolectricTestRunner.class)
public class NotificationDrawerTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openingTheDrawerShowsTheNewestAndMarksThemSeen() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        TextView badge = home.findViewById(R.id.txtNotification);
        // The badge count arrives asynchronously, so its text is read only once the badge is
        // shown.
        AppDriver.followUntil(home, a -> badge.isShown(), 0, 60000);
        assertEquals("3", badge.getText().toString());
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppDriver.followUntil(home, a -> list.getAdapter().getItemCount() >= 20, 0, 60000);
        List<String> texts = AppDriver.visibleTexts(list);
        assertEquals(texts.toString(), "Ben Ortiz reacted to your post", texts.get(0));
        // opening marked them seen: the badge goes and the stand-in counts none unseen
        AppDriver.followUntil(home, a -> !badge.isShown(), 0, 60000);
        // NotificationSteps sends the signed-in session's token, so this count is Alice's.
        assertEquals(0, NotificationSteps.get("notification/report").getAsJsonObject().get("unseenCount").getAsInt());
        // scrolling to the end loads the older ones: all 22 of Alice's (and the footer)
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        // 23 is all 22 of Alice's notifications plus one footer row; the wait before this needed
        // only 20.
        AppDriver.followUntil(home, a -> list.getAdapter().getItemCount() == 23, 0, 60000);
        assertEquals(23, list.getAdapter().getItemCount());
    }

    @Test
    public void aMentionInSomeoneElsesKudosReadsAsAMention() {
        Activity home = drataren.workmates.task.Screens.signIn("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits for any row mentioning Alice Carter before asserting the exact wording, which
        // makes a wrong text fail with the list in the message instead of timing out.
        AppDriver.followUntil(home, a -> AppDriver.visibleTexts(list).toString().contains("Alice Carter"), 0, 60000);
        List<String> texts = AppDriver.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Alice Carter mentioned you in a post"));
    }
}
