/*
 * Checks that channel history, settings and creation open WebRequestActivity on the backend's web
 * pages and carry the app's session cookie. Robolectric's shadow WebView records the URL it was
 * asked to load instead of rendering it, so page() reads that URL and its cookie, and StandIn.call
 * fetches or posts the page with them. submit() then reports where the page moved on to back to
 * the WebView's client through onPageFinished, which is what lets the app close the browser.
 * Changes are finally confirmed through StandIn.get as other accounts and through the channel
 * list.
 */
package drataren.workmates.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.WebRequestActivity;

/** The channel features that open the backend's web pages in the app's browser: history,
 *  settings, create from the lists' button. Ben administers Engineering and Design Guild. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ChannelWebTest {
    /**
     * One BackendRule for the whole class, set up before the first test and torn down after the
     * last.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * Admin account for every test here, so the settings and history pages are open to it.
     */
    private static final String BEN = "ben.ortiz@acme.example";

    /** The page the app's browser shows, as its address and the session cookie it carries. */
    private static String[] page(Activity web) {
        // The last URL asked of wvRequest, as recorded by the shadow; the page content is fetched
        // separately.
        String url = shadowOf((WebView) web.findViewById(R.id.wvRequest)).getLastLoadedUrl();
        // Index 0 is the address and index 1 the cookie; CookieManager returns null when none is
        // stored for it.
        return new String[]{url, CookieManager.getInstance().getCookie(url)};
    }

    /** The browser's part: sends the form and, as the page then moves on, tells the app where it ended. */
    private static String submit(Activity web, String[] page, String form) throws Exception {
        // Posts the form with the page's own cookie, the way the browser would after the user
        // sends it.
        String answer = StandIn.call("POST", page[0], null, page[1], form);
        // With (?s) the dot also matches line breaks. The capture takes what follows url= up to
        // the next double quote, so url=/web/x" yields /web/x. If no url= is present, the whole
        // answer is returned unchanged.
        String next = answer.replaceAll("(?s).*url=([^\"]+)\".*", "$1");
        WebView view = web.findViewById(R.id.wvRequest);
        // Keeps the address up to /web/ and appends the path found above. An address without /web/
        // makes indexOf return -1 and substring throw.
        shadowOf(view).getWebViewClient().onPageFinished(view, page[0].substring(0, page[0].indexOf("/web/")) + next);
        return answer;
    }

    private static String field(String name, String value) throws Exception {
        // Form-encodes the value, so a space becomes a plus sign, as in Platform+Engineering. The
        // charset-name overload declares UnsupportedEncodingException, which is why throws
        // Exception is needed.
        return name + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8.name());
    }

    @Test
    public void channelHistoryOpensWithTheSession() throws Exception {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(BEN, "Ben-2024"), "Design Guild");
        // As in the moderation tests, the request indicator is waited for before tab index 2 is
        // tapped, and historyView lives on that tab.
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.indRequest), 0, 60000);
        ChannelSteps.tab(detail, R.id.indGroupDetails, 2);
        AppDriver.followUntil(detail, a -> ChannelSteps.shown(a, R.id.historyView), 0, 60000);
        AppDriver.tap(detail.findViewById(R.id.historyView));
        String[] page = page(AppDriver.followTo(detail, WebRequestActivity.class));
        assertTrue(page[0], page[0].endsWith("/web/group/grp-design/history"));
        // The page is fetched with the app's cookie and must show the channel's history entries.
        String html = StandIn.call("GET", page[0], null, page[1], null);
        assertTrue(html, html.contains("Design Guild history") && html.contains("Ben Ortiz created the channel"));
        // without the app's session the page is not shown
        assertTrue(StandIn.call("GET", page[0], null, null, null).contains("Your session has ended"));
    }

    @Test
    public void channelSettingsChangeNameAndPrivacy() throws Exception {
        Activity detail = ChannelSteps.openRow(ChannelSteps.openChannels(BEN, "Ben-2024"), "Engineering");
        // Waiting for the description means the channel has loaded before its menu is opened.
        AppDriver.followToText(detail, "Builds, releases and on-call.");
        AppDriver.tap(detail.findViewById(R.id.mnuGroupAction));
        AppDriver.tap(AppDriver.shownDialogWith(R.id.settingView).findViewById(R.id.settingView));
        Activity web = AppDriver.followTo(detail, WebRequestActivity.class);
        String[] page = page(web);
        assertTrue(page[0], page[0].endsWith("/web/group/grp-eng/settings"));
        // The settings form starts out filled with the current name.
        assertTrue(StandIn.call("GET", page[0], null, page[1], null).contains("value=\"Engineering\""));
        submit(web, page, field("name", "Platform Engineering") + "&" + field("description", "Builds and releases.")
                + "&privacyType=Closed&colorId=purple");
        // The activity finishes as soon as onPageFinished reports the address after the form was
        // sent.
        assertTrue(web.isFinishing());
        // every member now sees the new settings, and the history tells of the change
        JsonObject group = StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "group/grp-eng").getAsJsonObject();
        // Read as CHLOE, a member, to show the change is visible beyond the admin.
        assertEquals("Platform Engineering", group.get("name").getAsString());
        assertEquals("Closed", group.get("privacyType").getAsString());
        // The history address is made by swapping settings for history in the settings address.
        assertTrue(StandIn.call("GET", page[0].replace("settings", "history"), null, page[1], null)
                .contains("renamed the channel from Engineering to Platform Engineering"));
        // Reopening the list as BEN shows the renamed channel along with its new description.
        Activity channels = ChannelSteps.openChannels(BEN, "Ben-2024");
        assertTrue(AppDriver.visibleTexts(AppDriver.followToText(channels, "Platform Engineering")).contains("Builds and releases."));
    }

    @Test
    public void createAChannelFromTheListButton() throws Exception {
        Activity channels = ChannelSteps.openChannels(BEN, "Ben-2024");
        AppDriver.followToText(channels, "Design Guild");
        // The list screen's fab opens the create page in the app's browser.
        AppDriver.tap(channels.findViewById(R.id.fab));
        Activity web = AppDriver.followTo(channels, WebRequestActivity.class);
        String[] page = page(web);
        assertTrue(page[0], page[0].endsWith("/web/group/create"));
        // the page refuses a channel without a name
        assertTrue(StandIn.call("POST", page[0], null, page[1], "name=&privacyType=Secret").contains("Check the name"));
        // A valid form moves the page on, and submit reports that, which closes the browser.
        submit(web, page, field("name", "Design Reviews") + "&privacyType=Secret&colorId=orange");
        assertTrue(web.isFinishing());

        java.util.List<String> mine = AppDriver.visibleTexts(AppDriver.followToText(ChannelSteps.openChannels(BEN, "Ben-2024"), "Design Reviews"));
        // A fresh channel list for BEN includes the new channel.
        assertTrue(mine.toString(), mine.contains("Design Reviews"));
        // a secret channel is not offered to others
        assertFalse(StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "group?page=all").toString().contains("Design Reviews"));
    }
}
