package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** A leave status on my calendar opens its detail, and I delete it; someone else's offers neither Edit nor Delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CalendarEventTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openAndDeleteMyLeaveStatus() throws Exception {
        Activity home = People.openDirectory("alice.carter@acme.example", "Alice-2024");
        // Ben's event shows without Edit and Delete: they are offered on my own events only
        Activity ben = People.openProfile(home, "Ben Ortiz");
        People.tab(ben, "Calendar");
        Dialog his = openEvent(ben, "Business Trip");
        assertFalse(AppDriver.visibleTexts(his.getWindow().getDecorView()).toString(), his.findViewById(R.id.txtEdit).isShown());
        assertFalse(his.findViewById(R.id.txtDelete).isShown());
        his.onBackPressed();
        ben.finish();
        Activity detail = People.openProfile(home, "Alice Carter");
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Day 1 of 2"), 0, 60000);
        Dialog mine = openEvent(detail, "Out Of Office");
        assertTrue(mine.findViewById(R.id.txtEdit).isShown() && mine.findViewById(R.id.txtDelete).isShown());
        // Delete does nothing until the status' detail has come; the user taps it once it shows
        AppDriver.followUntil(detail, a -> {
            Dialog dialog = AppDriver.shownDialogWith(R.id.txtDelete);
            if (dialog != null) AppDriver.tap(dialog.findViewById(R.id.txtDelete));
            return dialog == null;
        }, 0, 60000);
        AppDriver.followUntil(detail, a -> !AppDriver.visibleTexts(a).contains("Out Of Office"), 0, 60000);
        assertFalse(AppDriver.visibleTexts(detail).contains("Out Of Office"));
        assertTrue(AppDriver.visibleTexts(detail).contains("Birthday"));
        assertEquals("404", People.api("GET", "leave-status/ls-2")[0]);
        // someone else's status is not mine to delete
        assertEquals("403", People.api("DELETE", "leave-status/ls-1")[0]);
    }

    /** Taps the calendar's card with that status and waits until its dialog has the event's detail. */
    private static Dialog openEvent(Activity detail, String status) {
        AppDriver.followUntil(detail, a -> People.findText(a.getWindow().getDecorView(), status) != null, 0, 60000);
        View row = People.findText(detail.getWindow().getDecorView(), status);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        // the card tapped is the one that shows the status
        assertTrue(status + " on its card", People.findText(row.findViewById(R.id.eventContainer), status) != null);
        AppDriver.tap(row.findViewById(R.id.eventContainer));
        AppDriver.followUntil(detail, a -> AppDriver.shownDialogWith(R.id.txtDelete) != null
                && AppDriver.shownDialogWith(R.id.txtDelete).findViewById(R.id.txtDelete).isEnabled(), 0, 60000);
        return AppDriver.shownDialogWith(R.id.txtDelete);
    }
}
