/*
 * Signs Alice in, opens the bell's drawer and waits for at least 20 rows, then checks that the
 * first row is drawn in the unread colour. After a tap on the "all read" label, it waits for that
 * row to turn to the read colour. It then checks in the backend's notification data that three of
 * Alice's notifications are now read while one of Chloe's is not. The helper behind walks up the
 * view tree to the nearest ColorDrawable background, and background reads the first row's
 * container colour.
 */
package drataren.workmates.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Mark all in-app notifications read. */
@RunWith(RobolectricTestRunner.class)
public class MarkAllReadTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void markAllReadReadsEveryOneOfMine() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.imgNotification));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // The first page must be loaded before row 0's colour is read, because
        // findViewHolderForAdapterPosition returns null for a position that has no laid-out
        // holder.
        AppDriver.followUntil(home, a -> list.getAdapter().getItemCount() >= 20, 0, 60000);
        int unread = home.getResources().getColor(R.color.bg_unread_notification_color);
        assertEquals(unread, background(list));
        // the white label reads on the bar behind it, not on the white drawer
        TextView allRead = home.findViewById(R.id.txtAllRead);
        // The label's text colour must differ from the colour drawn behind it, or it would not be
        // legible.
        assertNotEquals(allRead.getCurrentTextColor(), behind(allRead));
        AppDriver.tap(allRead);
        int read = home.getResources().getColor(R.color.bg_notification_color);
        AppDriver.followUntil(home, a -> background(list) == read, 0, 60000);
        assertEquals(read, background(list));
        // OpenNotificationTest.read throws an AssertionError if an id is missing from the backend
        // data, so a wrong id fails rather than passing as unread.
        for (String id : new String[]{"ntf-01", "ntf-03", "ntf-22"})
            assertTrue(id, OpenNotificationTest.read(id));
        // Chloe's stay unread
        assertTrue(!OpenNotificationTest.read("ntf-23"));
    }

    /** The colour drawn behind the view: its own background's or its nearest parent's. */
    private static int behind(View view) {
        while (!(view.getBackground() instanceof ColorDrawable)) view = (View) view.getParent();
        // The loop above has already climbed the parents until it found a view whose background is
        // a ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    /**
     * Expects row 0's containerView to have a ColorDrawable background, since the cast fails
     * otherwise.
     */
    private static int background(RecyclerView list) {
        return ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.containerView).getBackground()).getColor();
    }
}
