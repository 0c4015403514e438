package drataren.workmates.timeoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.URL;
import java.util.Scanner;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** J101: on a tenant with custom time-off fields, the home widget's add opens the web form. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class RequestOnWebTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void addOnTheHomeWidgetOpensTheWebForm() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        AppDriver.followUntil(home, a -> a.findViewById(R.id.addTimeOffView) != null && a.findViewById(R.id.addTimeOffView).isShown(), 0, 60000);
        home.findViewById(R.id.addTimeOffView).performClick();
        Activity web = AppDriver.followTo(home, WebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        assertEquals(BackendRule.server().getUrl() + "/web/time-off/create", url);
        assertTrue(!web.getIntent().getStringExtra("$cookie").isEmpty());
        try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A")) {
            String page = in.next();
            assertTrue(page, page.contains("Vacation") && !page.contains("Floating Holiday"));
        }
    }
}
