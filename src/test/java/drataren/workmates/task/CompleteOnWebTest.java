/*
 * Opens a task that is completed on the web and taps its web action, which leads to
 * TaskWebRequestActivity. The test checks the URL, cookie and task id passed in the intent, then
 * fetches the page to see the task's title.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.HttpURLConnection;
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
import drataren.workmates.task.taskDetail.ui.TaskWebRequestActivity;

/** A task done on the web opens its page with a web session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CompleteOnWebTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void theBenefitsEnrolmentOpensOnItsWebPage() throws Exception {
        Activity detail = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Complete the benefits enrolment");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.taskOnWebActionView).isShown(), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.taskOnWebActionView));
        Activity web = AppDriver.followTo(detail, TaskWebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        // This URL carries no hideNavigationBar query, unlike the recruit pages.
        assertEquals(BackendRule.server().getUrl() + "/web/task/task-7", url);
        // The cookie need only be present. Its content is not checked here.
        assertTrue(!web.getIntent().getStringExtra("$cookie").isEmpty());
        assertEquals("task-7", web.getIntent().getStringExtra("$taskId"));
        // The page is fetched without the cookie, and getInputStream throws on an error status, so
        // reading it also shows the server answers with success.
        HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
        // The "\\A" delimiter makes the first token the whole response body.
        try (Scanner in = new Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            assertTrue(in.next().contains("Complete the benefits enrolment"));
        }
    }
}
