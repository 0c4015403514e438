/*
 * Answers the home event card with Going through its bottom sheet, then checks the card's count,
 * the RSVP stored by the backend and the attendee screen. The same card and sheet objects are
 * reused after each step, so the later taps depend on them staying attached. collect gathers every
 * view with id recycleView in tree order; the test takes the first as the attending tab and the
 * second as the not-attending tab.
 */
package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.home.ui.BirthdayListActivity;
import drataren.workmates.home.ui.CompanyEventItemView;
import drataren.workmates.timeOff.ui.TimeOffPeopleLeaveActivity;

/** Answer a company event and see who attends. */
@RunWith(RobolectricTestRunner.class)
public class CompanyEventTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void goingToAnEventCountsMeInTheStandIn() throws Exception {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        HomeSteps.waitForTexts(home, "Winter Party", "Going?");
        // shown returns the first visible CompanyEventItemView found depth first, so if several
        // events are shown only the top one is answered.
        CompanyEventItemView card = HomeSteps.shown(home.getWindow().getDecorView(), CompanyEventItemView.class);
        AppDriver.tap(card.findViewById(R.id.goingView));
        // The open dialog is found by a view id it contains; this same sheet object is tapped
        // again further down.
        android.app.Dialog sheet = AppDriver.shownDialogWith(R.id.btnGoingItem);
        // The expected list is the sheet's visible texts from top to bottom: Cancel first, then
        // the two answers.
        assertEquals(List.of("Cancel", home.getString(R.string.going), home.getString(R.string.not_going)),
                AppDriver.visibleTexts(sheet.getWindow().getDecorView()));
        AppDriver.tap(sheet.findViewById(R.id.btnGoingItem));
        // Waiting for the new count shows that the answer reached the backend and the card has
        // redrawn.
        List<String> texts = HomeSteps.waitForTexts(home, "3 people are going");
        assertTrue(texts.toString(), texts.contains(home.getString(R.string.going)));
        // going again is no new answer: the sheet stays open
        AppDriver.tap(card.findViewById(R.id.goingView));
        AppDriver.tap(sheet.findViewById(R.id.btnGoingItem));
        // A repeated Going tap does not close the sheet, so Cancel closes it before the test goes
        // on.
        assertTrue(sheet.isShowing());
        AppDriver.tap(sheet.findViewById(R.id.btnCancel));
        // This reads the RSVP through the api with the signed-in token; attending is an array
        // holding employee ids.
        JsonObject going = HomeSteps.get("workmates-post/home-evt-1/rsvp").getAsJsonObject();
        assertTrue(going.toString(), going.getAsJsonArray("attending").toString().contains("emp-3"));
        // the attendees: the card opens the event post, its "people are going" link the list
        AppDriver.tap(card);
        Activity post = AppDriver.followTo(home, drataren.workmates.social.comment.ui.CommentListActivity.class);
        HomeSteps.waitForTexts(post, "3 people are going");
        AppDriver.tap(post.findViewById(R.id.txtPeople));
        Activity attendees = AppDriver.followTo(post, drataren.workmates.social.timeline.ui.detail.goingEvent.GoingEventActivity.class);
        HomeSteps.waitForTexts(attendees, "Alice Carter", "David Kim");
        // the first tab lists who attends, the second who does not
        List<android.view.View> tabs = new java.util.ArrayList<>();
        collect(attendees.getWindow().getDecorView(), tabs);
        // get(1) throws IndexOutOfBoundsException if fewer than two lists were collected, for
        // example when the second tab is not laid out yet.
        List<String> attending = AppDriver.visibleTexts(tabs.get(0)), notAttending = AppDriver.visibleTexts(tabs.get(1));
        assertTrue(attending.toString(), attending.containsAll(List.of("Alice Carter", "Ben Ortiz", "Chloe Nguyen")) && !attending.contains("David Kim"));
        assertTrue(notAttending.toString(), notAttending.contains("David Kim") && !notAttending.contains("Chloe Nguyen") && !notAttending.contains("Alice Carter"));
    }

    /**
     * Recursion stops at a matching list, so lists nested inside it are not collected; views that
     * are not ViewGroups and do not match add nothing.
     */
    private static void collect(android.view.View view, List<android.view.View> lists) {
        if (view.getId() == R.id.recycleView) lists.add(view);
        else if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), lists);
    }
}
