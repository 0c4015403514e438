/*
 * Opens a task that has three assignees and taps its assignee group, which leads to
 * TaskAssigneeListActivity. It then checks that the list names all three people.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.taskDetail.ui.TaskAssigneeListActivity;

/** Who a task is assigned to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class AssigneesTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aTaskOfThreeAssigneesListsThemAll() {
        Activity detail = Screens.openTask("david.kim@acme.example", "David-2024", "Watch the security training");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.imgAssigneeGroup).isShown(), 0, 60000);
        // The screen is followed for a further 1000 before the group is tapped, so the tap lands
        // on a settled screen.
        AppDriver.follow(detail, 1000);
        AppDriver.tap(detail.findViewById(R.id.imgAssigneeGroup));
        Activity list = AppDriver.followTo(detail, TaskAssigneeListActivity.class);
        // The wait ends once a row contains the last name. The checks then match parts of names,
        // so a row may hold more than the name alone.
        List<String> texts = AppDriver.visibleTexts(AppDriver.followUntil(list, a -> AppDriver.visibleTexts(a).stream().anyMatch(t -> t.contains("Kim")), 0, 60000));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("Chloe")) && texts.stream().anyMatch(t -> t.contains("David"))
                && texts.stream().anyMatch(t -> t.contains("Alice")));
    }
}
