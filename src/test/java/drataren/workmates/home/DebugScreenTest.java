package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.model.DebugModel;
import drataren.workmates.shared.ui.activity.DebugActivity;

/** The debug row stays hidden in More; the debug screen lists the requests written to it. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void debugRowIsHiddenAndTheScreenListsItsItems() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        AppDriver.followUntil(home, a -> a.findViewById(R.id.logOutView) != null && a.findViewById(R.id.logOutView).isShown(), 0, 60000);
        assertEquals(View.GONE, home.findViewById(R.id.debugView).getVisibility());
        // a request written to the debug list, as its writers add them
        DebugModel item = new DebugModel();
        item.url = "settings";
        item.responseCode = 200;
        DebugActivity.addDebug(item);
        // started as the row's click starts it
        DebugActivity.startActivity(home);
        Activity debug = AppDriver.followTo(home, DebugActivity.class);
        List<String> texts = HomeSteps.waitForTexts(debug, "URL: settings");
        assertTrue(texts.toString(), texts.contains("Code: 200") && texts.contains("Data: NULL"));
    }
}
