/*
 * Drives the menu of the signed-in user's own posts on a feed card and checks each action both on
 * screen and in the backend's stored data. menu() opens a card's menu dialog and returns it.
 * stored() reads a post back over the API with a newly fetched token. Each test waits first for
 * the UI and then polls the backend before asserting, since the two need not change at the same
 * moment. The analytics test also repeats the web view's URL and session cookie in a plain HTTP
 * request to read the page the backend serves.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.socialPost.ui.CreatePostActivity;

/** The post menu of my own posts: edit, delete, turn comments off, post analytics (web). */
@RunWith(RobolectricTestRunner.class)
public class PostMenuTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Opens the menu of the card that shows the text. */
    private static Dialog menu(Activity home, String text) {
        // The dialog is looked up rather than returned by the tap, so the main looper is idled
        // first to let it show before getLatestDialog picks up the newest one.
        AppDriver.tap(FeedScreen.card(home, text).findViewById(R.id.imgAction));
        FeedScreen.idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the raw answer with its status first, so callers can check for 200 or 404 or cut the
     * status off before parsing.
     */
    private static String stored(String id) throws Exception {
        return FeedScreen.call("GET", "workmates-post/" + id, null, FeedScreen.token("alice.carter@acme.example", "Alice-2024"));
    }

    @Test
    public void editMyPost() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(menu(home, "The holiday calendar is attached.").findViewById(R.id.editView));
        Activity edit = AppDriver.followTo(home, CreatePostActivity.class);
        EditText text = edit.findViewById(R.id.txtMain);
        // Waits until the composer shows the existing post text, so the new text replaces loaded
        // content rather than an empty box.
        AppDriver.followUntil(edit, a -> text.getText().toString().contains("holiday calendar"), 0, 60000);
        text.setText("The 2027 holiday calendar is attached.");
        AppDriver.tap(edit.findViewById(R.id.txtPost));
        assertTrue(FeedScreen.waitFor(home, "The 2027 holiday calendar is attached."));
        // The feed showing the edit does not prove it was saved, so the backend's copy is polled
        // until it carries the new text.
        AppDriver.waitForStandIn(home, () -> stored("feed-attachment").contains("The 2027 holiday calendar"));
        // substring(4) drops the three-digit status and the separator after it, leaving the JSON
        // body. Content is checked with startsWith, so anything stored after the edited text still
        // passes, and isPostEdited must be set.
        JSONObject post = new JSONObject(stored("feed-attachment").substring(4));
        assertTrue(post.getString("content").startsWith("The 2027 holiday calendar is attached."));
        assertTrue(post.getBoolean("isPostEdited"));
    }

    @Test
    public void deleteMyPost() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(menu(home, "Watch the keynote.").findViewById(R.id.deleteView));
        AppDriver.followUntil(home, a -> !FeedScreen.texts(a).contains("Watch the keynote."), 0, 60000);
        assertFalse(FeedScreen.texts(home).contains("Watch the keynote."));
        // Deleted posts answer 404 when read back; the card vanishing from the feed alone would
        // not show the backend removed it.
        AppDriver.waitForStandIn(home, () -> stored("media-youtube").startsWith("404"));
        assertTrue(stored("media-youtube").startsWith("404"));
    }

    @Test
    public void turnCommentsOffForMyPost() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        Dialog menu = menu(home, "Welcome to the company feed. Read the handbook before posting.");
        // Commenting starts enabled on this post, so the menu offers to turn it off.
        assertTrue(AppDriver.visibleTexts(menu.getWindow().getDecorView()).contains("Turn Off Commenting"));
        AppDriver.tap(menu.findViewById(R.id.commentView));
        AppDriver.followUntil(home, a -> !menu.isShowing(), 0, 60000);
        // areCommentsEnabled must become false in the stored post before the feed is checked
        // again.
        AppDriver.waitForStandIn(home, () -> !new JSONObject(stored("feed-pinned").substring(4)).getBoolean("areCommentsEnabled"));
        assertFalse(new JSONObject(stored("feed-pinned").substring(4)).getBoolean("areCommentsEnabled"));
        // the stand-in's post-settings event brings the change to the open feed
        AppDriver.followUntil(home, a -> AppDriver.visibleTexts(menu(a, "Welcome to the company feed. Read the handbook before posting.")
                .getWindow().getDecorView()).contains("Turn On Commenting"), 0, 60000);
        // The retry lambda above opens a fresh menu on every attempt, so the newest dialog is the
        // last menu it opened, and that menu must now offer to turn commenting back on.
        assertTrue(AppDriver.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Turn On Commenting"));
        // the post itself then offers no comment box and no Post
        ShadowDialog.getLatestDialog().onBackPressed();
        // The open menu is closed with back first, so the tap reaches the card behind it.
        AppDriver.tap(FeedScreen.card(home, "Welcome to the company feed. Read the handbook before posting."));
        // followUntil returns the activity that met the condition, here the post's comment screen
        // once its comment view is hidden.
        Activity post = AppDriver.followUntil(home, a -> a instanceof CommentListActivity && !a.findViewById(R.id.commentView).isShown(), 0, 60000);
        assertFalse(post.findViewById(R.id.txtComment).isShown() || post.findViewById(R.id.btnPost).isShown());
    }

    @Test
    public void readersOfMyAnnouncementOnTheAnalyticsPage() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        String david = FeedScreen.token("david.kim@acme.example", "David-2024");
        // Another user marks the mandatory post as read over the API, so the analytics page should
        // count exactly one reader.
        FeedScreen.call("PUT", "mandatory-read-post/feed-mandatory/read", "{}", david);
        AppDriver.tap(menu(home, "Please read the new security policy and acknowledge it.").findViewById(R.id.analyticView));
        Activity page = AppDriver.followTo(home, drataren.workmates.shared.ui.activity.WebRequestActivity.class);
        // The page lives outside the /api/ path, so its URL is built from backendUrl() rather than
        // from the API root.
        String url = backendUrl() + "/web/post-analytics/feed-mandatory";
        android.webkit.WebView web = find(page.getWindow().getDecorView());
        assertEquals(url, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
        // The app must have stored a session cookie for the page's URL; the test reuses that exact
        // cookie for its own request.
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.startsWith("workmates_session="));
        // the page the web view opens, with that session
        java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        http.setRequestProperty("Cookie", cookie);
        String html = new String(http.getInputStream().readAllBytes(), "UTF-8");
        // of all the stand-in's active employees (other areas add some)
        long active = java.util.stream.StreamSupport.stream(backend.server().getData().get("employees").getAsJsonArray().spliterator(), false)
                .filter(e -> e.getAsJsonObject().get("isActive").getAsBoolean()).count();
        // The HTML is the failure message, so a mismatch prints the whole page.
        assertTrue(html, html.contains("Read by 1 of " + active) && html.contains("<h2>Read</h2><ul><li>David Kim</li></ul>"));
    }

    /**
     * Keeps everything before the first "/api/" in the api.root system property, which leaves the
     * scheme, host and port. A missing property, or one without "/api/", makes this throw.
     */
    private static String backendUrl() {
        String root = System.getProperty("api.root");
        return root.substring(0, root.indexOf("/api/"));
    }

    /**
     * Searches the view tree depth-first, children in index order, and returns the first WebView
     * found, or null when there is none.
     */
    private static android.webkit.WebView find(android.view.View view) {
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
