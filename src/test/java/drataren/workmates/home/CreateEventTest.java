package drataren.workmates.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** J025: an HR admin with no coming events creates one on the web page the event widget opens. */
@RunWith(RobolectricTestRunner.class)
public class CreateEventTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void createEventOpensTheEventFormWithTheSession() throws Exception {
        // Alice sees no company event (the one there is belongs to a channel she is not in)
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        android.view.View widget = home.findViewById(R.id.eventWidget);
        android.view.View action = widget.findViewById(R.id.actionView);
        AppDriver.followUntil(home, a -> action.getVisibility() == android.view.View.VISIBLE, 0, 60000);
        List<String> texts = AppDriver.visibleTexts(widget);
        assertTrue(texts.toString(), texts.contains("Create Event") && !texts.contains("Winter Party"));
        action.performClick();
        Activity web = AppDriver.followTo(home, WebRequestActivity.class);
        String url = web.getIntent().getStringExtra("$url");
        assertEquals(BackendRule.server().getUrl() + "/web/company-event/create", url);
        String page = HomeSteps.page(url, web.getIntent().getStringExtra("$cookie"));
        assertTrue(page, page.startsWith("200 ") && page.contains("Create event"));
    }
}
