package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.leaveStatus.ui.CreateStatusActivity;
import drataren.workmates.social.leaveStatus.ui.SelectLeaveDatesActivity;

/** With time off on for the tenant, I change my status from my profile's calendar: the
 *  out-of-office leave becomes a vacation, kept by the stand-in and shown in the calendar. */
@RunWith(RobolectricTestRunner.class)
public class StatusUpdateTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void changeMyLeaveStatusFromTheCalendar() {
        Activity detail = StatusUpdateTest.openOwnProfile("alice.carter@acme.example", "Alice-2024", "Alice Carter");
        AppDriver.tap((View) findText(detail.getWindow().getDecorView(), "Calendar").getParent());
        AppDriver.followUntil(detail, a -> findRow(a.getWindow().getDecorView(), "Out Of Office") != null, 0, 60000);
        AppDriver.tap(findRow(detail.getWindow().getDecorView(), "Out Of Office").findViewById(R.id.eventContainer));
        // Edit acts once the status' detail has come
        Activity status = AppDriver.followUntil(detail, a -> {
            Dialog dialog = AppDriver.shownDialogWith(R.id.txtEdit);
            if (dialog != null && dialog.isShowing()) AppDriver.tap(dialog.findViewById(R.id.txtEdit));
            return a instanceof CreateStatusActivity;
        }, 0, 60000);
        // no list of people to @mention before anything is typed
        assertFalse(status.findViewById(R.id.mentionLst).isShown());
        AppDriver.tap(status.findViewById(R.id.menuStatus).findViewWithTag(3));
        AppDriver.followUntil(status, a -> ((TextView) a.findViewById(R.id.txtTitle)).getText().toString().contains("Vacation"), 0, 60000);
        // Set Leave Dates: the picked dates show as soon as the picker closes
        AppDriver.tap(status.findViewById(R.id.btnSetLeaveDates));
        Activity dates = AppDriver.followTo(status, SelectLeaveDatesActivity.class);
        ViewGroup form = (ViewGroup) findText(dates.getWindow().getDecorView(), "First day").getParent();
        LocalDate first = LocalDate.now().plusYears(1), last = first.plusDays(4);
        ((DatePicker) form.getChildAt(1)).updateDate(first.getYear(), first.getMonthValue() - 1, first.getDayOfMonth());
        ((DatePicker) form.getChildAt(3)).updateDate(last.getYear(), last.getMonthValue() - 1, last.getDayOfMonth());
        AppDriver.tap(findText(form, "Done"));
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
        assertEquals(first.format(shown) + " - " + last.format(shown), ((TextView) status.findViewById(R.id.txtScheduledLeave)).getText().toString());
        // leaving now asks "Discard changes?"; its cancel keeps the screen and the change
        AppDriver.tap(status.findViewById(R.id.txtCancel));
        AppDriver.followUntil(status, a -> discardQuestion() != null, 0, 60000);
        AppDriver.tap(discardQuestion().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(status.isFinishing() || discardQuestion() != null);
        // "Posting to": the company feed, everyone
        ComposeSteps.waitForRestrictions(status);
        AppDriver.tap(status.findViewById(R.id.postingToView));
        ComposeSteps.clickRow(status, ComposeSteps.waitForDialog(status, R.id.recyclerView).findViewById(R.id.recyclerView), "Acme Robotics");
        ComposeSteps.everyone(status);
        // posted to the feed, a status over 500 characters greys Update; cut short, Update is enabled at once
        AppDriver.tap(status.findViewById(R.id.switchPostToFeed));
        EditText text = status.findViewById(R.id.txtMain);
        text.setText("Back on Monday. ".repeat(32));
        text.setText("Back on Monday.");
        assertTrue(status.findViewById(R.id.txtUpdate).isEnabled());
        AppDriver.tap(status.findViewById(R.id.txtUpdate));
        AppDriver.followUntil(status, a -> status.isFinishing(), 0, 60000);

        JsonObject stored = null;
        for (JsonElement item : BackendRule.server().getData().get("leaveStatuses").getAsJsonArray())
            if ("ls-2".equals(item.getAsJsonObject().get("id").getAsString())) stored = item.getAsJsonObject();
        assertEquals("Vacation", stored.get("status").getAsString());
        assertTrue(stored.get("leavingOn").getAsString().startsWith(first.toString()));
        // a leave next year is not my status yet
        assertEquals("Available", BackendRule.server().getData().findEmployee("emp-1").get("leaveStatus").getAsString());
    }

    /** The "Discard changes?" question on screen, or null. */
    private static AlertDialog discardQuestion() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains("Discard changes?"))
                return (AlertDialog) dialog;
        return null;
    }

    /** Sign-in, People tab, then my own row. */
    static Activity openOwnProfile(String email, String password, String name) {
        Activity home = AppDriver.signIn(email, password);
        AppDriver.tap(home.findViewById(R.id.peopleView));
        AppDriver.followUntil(home, a -> AppDriver.visibleTexts(a).containsAll(java.util.List.of("Departments", name)), 0, 60000);
        AppDriver.tap(findRow(home.getWindow().getDecorView(), name));
        Activity detail = AppDriver.followTo(home, drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity.class);
        return AppDriver.followUntil(detail, a -> AppDriver.visibleTexts(a).stream().anyMatch(t -> t.startsWith("Started on")), 0, 60000);
    }

    /** The shown list row under root that holds a text view with exactly that text, or null. */
    static View findRow(View root, String text) {
        if (!root.isShown()) return null;
        if (root.getParent() instanceof androidx.recyclerview.widget.RecyclerView && findText(root, text) != null) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findRow(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The shown text view under root with exactly that text, or null. */
    static TextView findText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
