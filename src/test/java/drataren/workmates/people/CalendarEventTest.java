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

/** J115: a leave status on my calendar opens its detail, and I delete it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CalendarEventTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openAndDeleteMyLeaveStatus() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "Alice Carter");
        People.tab(detail, "Calendar");
        AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).contains("Day 1 of 2"), 0, 60000);
        View row = People.findText(detail.getWindow().getDecorView(), "Out Of Office");
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        AppDriver.tap(row.findViewById(R.id.eventContainer));
        AppDriver.followUntil(detail, a -> AppDriver.shownDialogWith(R.id.txtDelete) != null
                && AppDriver.shownDialogWith(R.id.txtDelete).findViewById(R.id.txtDelete).isEnabled(), 0, 60000);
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
}
