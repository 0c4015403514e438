/*
 * Drives one compose flow end to end under Robolectric: sign in, write a post, pick a person in
 * the selection list, send the post, then check both the feed card's "is with" line and the tagged
 * ids the backend stored. Each step waits for the screen it needs before tapping, so the order of
 * calls matters.
 */
package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.people.ui.peopleList.PeopleSelectionListActivity;

/** Tag people in a post. */
@RunWith(RobolectricTestRunner.class)
public class TagPeopleTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void peopleTaggedFromTheListGoWithThePost() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Thanks for covering the booth");
        AppDriver.tap(create.findViewById(R.id.btnTagPeople));
        Activity people = ComposeSteps.to(create, PeopleSelectionListActivity.class);
        ComposeSteps.clickRow(people, people.findViewById(R.id.recyclerView), "Ben Ortiz");
        // The Done menu item may not exist or be shown right after the row click, so the test
        // waits for it before tapping.
        AppDriver.followUntil(people, a -> a.findViewById(R.id.mnuDone) != null && a.findViewById(R.id.mnuDone).isShown(), 0, 60000);
        AppDriver.tap(people.findViewById(R.id.mnuDone));
        AppDriver.follow(create, 300);
        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Thanks for covering the booth") != null
                && AppDriver.visibleTexts(ComposeSteps.feedRow(a, "Thanks for covering the booth")).contains("Alice Carter is with Ben Ortiz"), 0, 60000);

        assertTrue(AppDriver.visibleTexts(ComposeSteps.feedRow(home, "Thanks for covering the booth")).contains("Alice Carter is with Ben Ortiz"));
        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Thanks for covering the booth");
        // The stored list must be exactly one id, compared as its JSON text, so an extra or
        // duplicated tag fails the test.
        assertEquals("[\"emp-2\"]", post.get("taggedEmployees").toString());
    }
}
