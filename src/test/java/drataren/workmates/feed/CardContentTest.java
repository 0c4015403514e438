/*
 * Checks what taps inside feed cards open. On a video card, the preview image launches the player
 * and the info area opens the in-app browser, whose action menu hands the link to a chooser. A
 * spotlight card's button opens the spotlight screen. All four tests sign in as the same user and
 * find cards by their text; the browser check digs the WebView out of the window's view tree.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.InappBrowserActivity;
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity;
import drataren.workmates.social.ui.widget.SpotlightDetailActivity;

/** What a card holds: a YouTube link plays in the player, a link opens in the in-app browser, a spotlight. */
@RunWith(RobolectricTestRunner.class)
public class CardContentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Card text that three tests share to find the card holding the video link.
     */
    private static final String VIDEO = "Our product launch video.";

    @Test
    public void aYouTubeLinksPictureOpensThePlayer() {
        Activity home = FeedScreen.open("david.kim@acme.example", "David-2024");
        AppDriver.tap(FeedScreen.card(home, VIDEO).findViewById(R.id.viewImagePreview));
        Activity player = AppDriver.followTo(home, YoutubeVideoActivity.class);
        // The player screen must name the video's id taken from the link.
        player = AppDriver.followToText(player, "YouTube video launch42");
        assertTrue(AppDriver.visibleTexts(player).contains("YouTube video launch42"));
    }

    @Test
    public void aLinkOpensInTheInAppBrowser() {
        Activity home = FeedScreen.open("david.kim@acme.example", "David-2024");
        AppDriver.tap(FeedScreen.card(home, VIDEO).findViewById(R.id.viewInfoWrapper));
        Activity browser = AppDriver.followTo(home, InappBrowserActivity.class);
        WebView web = findWebView(browser.getWindow().getDecorView());
        // Robolectric's WebView shadow records the URL it was asked to load, so the link is
        // compared without any network.
        assertEquals("https://www.youtube.com/watch?v=launch42", Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void openInBrowserOffersThePickerOfBrowsers() {
        Activity home = FeedScreen.open("david.kim@acme.example", "David-2024");
        AppDriver.tap(FeedScreen.card(home, VIDEO).findViewById(R.id.viewInfoWrapper));
        Activity browser = AppDriver.followTo(home, InappBrowserActivity.class);
        AppDriver.tap(browser.findViewById(R.id.btnAction));
        // The action button opens a dialog, and shownDialogWith picks the shown dialog that holds
        // the open-in-browser button.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnOpenBrowser).findViewById(R.id.btnOpenBrowser));
        Intent picker = Shadows.shadowOf(browser).getNextStartedActivity();
        // The started intent is a chooser wrapping an ACTION_VIEW intent whose data is the card's
        // link.
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        Intent view = picker.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.youtube.com/watch?v=launch42", view.getDataString());
    }

    @Test
    public void aSpotlightOpensWithAllItsAnswers() {
        Activity home = FeedScreen.open("david.kim@acme.example", "David-2024");
        AppDriver.tap(FeedScreen.card(home, "I keep the build green.").findViewById(R.id.btnSeeSpotlight));
        Activity spotlight = AppDriver.followTo(home, SpotlightDetailActivity.class);
        spotlight = AppDriver.followToText(spotlight, "The Mythical Man-Month");
        assertTrue(AppDriver.visibleTexts(spotlight).contains("Favourite book?"));
    }

    /**
     * Searches the view tree depth-first, in pre-order, visiting ViewGroup children in index
     * order. It returns the first WebView found, or null if there is none.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
