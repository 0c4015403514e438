package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.time.LocalDate;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;
import drataren.workmates.task.Screens;

/** An HR admin with no coming events creates one on the web page the event widget opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void createEventOpensTheEventFormWithTheSession() throws Exception {
        // Alice sees no company event (the one there is belongs to a channel she is not in)
        Activity home = Screens.signIn("alice.carter@acme.example", "Alice-2024");
        android.view.View widget = home.findViewById(R.id.eventWidget);
        android.view.View action = widget.findViewById(R.id.actionView);
        AppDriver.followUntil(home, a -> action.getVisibility() == android.view.View.VISIBLE, 0, 60000);
        List<String> texts = AppDriver.visibleTexts(widget);
        assertTrue(texts.toString(), texts.contains("Create Event") && !texts.contains("Winter Party"));
        AppDriver.tap(action);
        Activity web = AppDriver.followTo(home, WebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        assertEquals(BackendRule.server().getUrl() + "/web/company-event/create", url);
        String cookie = web.getIntent().getStringExtra("$cookie");
        assertTrue(Screens.page(url, null, null).startsWith("401 "));
        String page = Screens.page(url, cookie, null);
        assertTrue(page, page.startsWith("200 ") && page.contains("Create event"));

        // she submits the form; the app started again shows the event on the widget
        String day = LocalDate.now().plusMonths(4).toString();
        page = Screens.page(url, cookie, "title=Spring+Picnic&starts=" + day + "T12:00&ends=" + day + "T15:00&location=Riverside+Park&description=Bring+a+hat");
        assertTrue(page, page.startsWith("200 "));
        web.finish();
        home = Screens.signIn("alice.carter@acme.example", "Alice-2024");
        List<String> shown = HomeSteps.waitForTexts(home, "Spring Picnic");
        assertTrue(shown.toString(), shown.contains("Spring Picnic"));
    }
}
