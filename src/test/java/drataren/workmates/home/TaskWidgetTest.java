package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** J023: my open tasks on the home widget, and its jump to the Task tab's due-soon tasks. */
@RunWith(RobolectricTestRunner.class)
public class TaskWidgetTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void taskWidgetCountsMyTasksAndOpensTheDueSoonOnes() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        TextView incomplete = home.findViewById(R.id.txtIncompleteCount);
        AppDriver.followUntil(home, a -> incomplete.getText().length() > 0, 0, 60000);
        // Alice's open tasks: one past due, one due within six days, five in all
        assertEquals("5", incomplete.getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtPassDueCount)).getText().toString());
        assertEquals("1", ((TextView) home.findViewById(R.id.txtDueSoonCount)).getText().toString());
        home.findViewById(R.id.dueSoonTasksView).performClick();
        List<String> texts = HomeSteps.waitForTexts(home, "Sign the updated handbook");
        assertEquals(R.id.taskView, ((drataren.workmates.home.ui.BottomBarView) home.findViewById(R.id.bottomBarView)).getSelectedItemId());
        assertTrue(texts.toString(), !texts.contains("Upload your tax forms") && !texts.contains("Order a new badge for David"));
    }
}
