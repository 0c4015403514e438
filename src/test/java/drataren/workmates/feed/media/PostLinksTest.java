package drataren.workmates.feed.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.InappBrowserActivity;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;
import drataren.workmates.social.ui.widget.SpotlightDetailActivity;

/** J042 watch a YouTube link, J043 open a link in the in-app browser, J045 read a spotlight post. */
@RunWith(RobolectricTestRunner.class)
public class PostLinksTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aYoutubeArticlePlaysItsVideoInTheApp() {
        Activity home = MediaScreen.feed();
        MediaScreen.card(home, "Watch the keynote.").findViewById(R.id.viewImagePreview).performClick();
        Activity player = AppDriver.followTo(home, YoutubeVideoActivity.class);
        assertTrue(AppDriver.visibleTexts(player).contains("YouTube video kEyN0te-26"));
    }

    @Test
    public void anArticleLinkOpensInTheInAppBrowser() {
        Activity home = MediaScreen.feed();
        MediaScreen.card(home, "The new handbook is online.").findViewById(R.id.viewInfoWrapper).performClick();
        Activity browser = AppDriver.followTo(home, InappBrowserActivity.class);
        WebView page = browser.findViewById(R.id.viewWebContent);
        assertEquals("https://handbook.acme.example/start", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSpotlightShowsEveryAnsweredQuestion() {
        Activity home = MediaScreen.feed();
        MediaScreen.card(home, "What do you do here?").findViewById(R.id.btnSeeSpotlight).performClick();
        Activity spotlight = AppDriver.followTo(home, SpotlightDetailActivity.class);
        spotlight = AppDriver.followToText(spotlight, "The Mythical Man-Month");
        List<String> texts = AppDriver.visibleTexts(spotlight);
        assertTrue(texts.toString(), texts.contains("Favourite book?"));
        assertTrue(texts.contains("I keep the build green."));
    }
}
