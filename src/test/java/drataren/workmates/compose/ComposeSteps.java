package drataren.workmates.compose;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.R;

/** The steps the composing jobs share: reaching the composer from the feed, choosing an audience,
 *  and reading back what the backend stand-in holds, through its own API as another client would. */
public final class ComposeSteps {
    private ComposeSteps() {
    }

    /** Feed tab, then the action menu's main button twice (expand, then post); with poll, its poll button. */
    static Activity openComposer(Activity home, boolean poll) {
        AppDriver.tap(home.findViewById(R.id.feedView));
        return composer(home, poll);
    }

    /** On a feed (the feed tab, a channel's page): the action menu's main button twice; with poll, its poll button. */
    static Activity composer(Activity feed, boolean poll) {
        AppDriver.followUntil(feed, a -> a.findViewById(R.id.fabPost) != null && a.findViewById(R.id.fabPost).isShown(), 0, 60000);
        AppDriver.tap(feed.findViewById(R.id.fabPost));
        // the menu's buttons grow into sight: a finger waits until they have
        AppDriver.followUntil(feed, a -> grown(a.findViewById(R.id.fabPoll)), 0, 60000);
        AppDriver.tap(feed.findViewById(poll ? R.id.fabPoll : R.id.fabPost));
        return to(feed, drataren.workmates.social.socialPost.ui.CreatePostActivity.class);
    }

    /** Feed tab, then the company feed's own page, from the row of channels atop the feed. */
    static Activity openCompanyFeed(Activity home) {
        AppDriver.tap(home.findViewById(R.id.feedView));
        AppDriver.followUntil(home, a -> feedRow(a, "Acme Robotics") != null, 0, 60000);
        AppDriver.tap(row(feedRow(home, "Acme Robotics").findViewById(R.id.recyclerView), "Acme Robotics"));
        return to(home, drataren.workmates.group.ui.ChannelDetailActivity.class);
    }

    /** Feed tab, then the comments of the post that shows the text, from its feed row. */
    static Activity openComments(Activity home, String post) {
        AppDriver.tap(home.findViewById(R.id.feedView));
        AppDriver.followUntil(home, a -> feedRow(a, post) != null, 0, 60000);
        AppDriver.tap(feedRow(home, post).findViewById(R.id.commentView));
        return to(home, drataren.workmates.social.comment.ui.CommentListActivity.class);
    }

    private static boolean grown(View button) {
        return button.isShown() && (button.getAnimation() == null || button.getAnimation().hasEnded());
    }

    /** Follows the app to the screen, allowing for a busy machine. */
    static Activity to(Activity current, Class<? extends Activity> type) {
        return AppDriver.followUntil(current, a -> type.isInstance(a), 0, 60000);
    }

    /** Types the comment, sends it, and waits until the stand-in has given it an id. */
    static void comment(Activity comments, String postId, String text) {
        ((android.widget.EditText) comments.findViewById(R.id.txtComment)).setText(text);
        AppDriver.tap(comments.findViewById(R.id.btnPost));
        AppDriver.followUntil(comments, a -> isSynchronized(commentRow(a, text)) && storedComment(postId, text) != null, 0, 60000);
    }

    /** Whether the row shows a comment the app has had back from the stand-in, with its id. */
    private static boolean isSynchronized(View row) {
        if (row == null) return false;
        Object model = ((androidx.recyclerview.widget.RecyclerView) row.getParent()).getChildViewHolder(row);
        model = ((drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder<?>) model).getModel();
        return ((drataren.workmates.social.models.SocialCommentUIModel) model).comment.isSynchronized();
    }

    /** The comment row that shows the text, scrolled into view (the post heads the list). */
    static View commentRow(Activity comments, String text) {
        return scrolledRow(comments.findViewById(R.id.recyclerCommentView), text);
    }

    /** The comment on the post whose content starts with the text, as the stand-in holds it (read by Ben), or null. */
    static JsonObject storedComment(String postId, String text) {
        JsonElement page = get("ben.ortiz@acme.example", "Ben-2024", "workmates-post/" + postId + "/comment?page=all");
        for (JsonElement item : page.getAsJsonObject().getAsJsonArray("items"))
            if (item.getAsJsonObject().get("content").getAsString().startsWith(text)) return item.getAsJsonObject();
        return null;
    }

    /** The feed row that shows the text, scrolled into view (the channels and pinned posts come first). */
    static View feedRow(Activity activity, String text) {
        return scrolledRow(activity.findViewById(R.id.recyclerView), text);
    }

    private static View scrolledRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        for (int i = 0; list != null && list.getAdapter() != null && row(list, text) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        return list == null ? null : row(list, text);
    }

    /** "Posting to": the channel list, then the row with the title; the company feed goes on to everyone. */
    public static void postTo(Activity create, String title) {
        waitForRestrictions(create);
        AppDriver.tap(create.findViewById(R.id.postingView));
        Dialog channels = waitForDialog(create, R.id.recyclerView);
        clickRow(create, channels.findViewById(R.id.recyclerView), title);
        if (title.equals("Acme Robotics")) everyone(create);
    }

    /** Waits until the app has the user's posting restrictions: the channel picker lists the company
     *  feed, and its audience dialog offers everyone, only once they have come. */
    static void waitForRestrictions(Activity activity) {
        AppDriver.followUntil(activity, a -> !drataren.workmates.account.store.AuthenticationStore.instance.restriction
                .toBlocking().first().isEmpty(), 0, 60000);
        AppDriver.follow(activity, 200);
    }

    /** The company feed's audience dialog, once it shows: its first item, everyone. */
    static void everyone(Activity activity) {
        AppDriver.followUntil(activity, a -> audienceDialog() != null, 0, 60000);
        AppDriver.tapItem(audienceDialog().getListView(), 0);
        AppDriver.follow(activity, 200);
    }

    private static AlertDialog audienceDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((AlertDialog) dialog).getListView() != null
                    && ((AlertDialog) dialog).getListView().getCount() > 0 && "Everyone".equals(((AlertDialog) dialog).getListView().getItemAtPosition(0)))
                return (AlertDialog) dialog;
        return null;
    }

    /** "Posting to" from the company feed's page: the company feed, limited to one unit of the restriction picker. */
    static void postToUnit(Activity create, String unit) {
        waitForRestrictions(create);
        AppDriver.tap(create.findViewById(R.id.postingView));
        Dialog units = waitForDialog(create, R.id.txtApply);
        clickRow(create, units.findViewById(R.id.recyclerView), unit);
        AppDriver.tap(units.findViewById(R.id.txtApply));
        AppDriver.follow(create, 200);
    }

    static Dialog waitForDialog(Activity activity, int id) {
        AppDriver.followUntil(activity, a -> AppDriver.shownDialogWith(id) != null, 0, 60000);
        return AppDriver.shownDialogWith(id);
    }

    /** Clicks the row of the list that shows the text, once it shows (scrolling down to it; from the
     *  top again at the end, as the list may have filled in above). */
    static void clickRow(Activity activity, ViewGroup list, String text) {
        AppDriver.followUntil(activity, a -> {
            if (row(list, text) == null) {
                if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
                else if (list instanceof androidx.recyclerview.widget.RecyclerView) ((androidx.recyclerview.widget.RecyclerView) list).scrollToPosition(0);
            }
            return row(list, text) != null;
        }, 0, 60000);
        org.junit.Assert.assertNotNull(text + " not in " + AppDriver.visibleTexts(list), row(list, text));
        AppDriver.tap(row(list, text));
        AppDriver.follow(activity, 200);
    }

    static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.visibleTexts(list.getChildAt(i)).contains(text))
                return list.getChildAt(i);
        return null;
    }

    // region the stand-in's side

    /** The stand-in's newest post as the employee reads it, once it is the one that shows the text:
     *  the feed shows a new post before the stand-in has it. */
    static JsonObject latestPost(Activity activity, String email, String password, String text) {
        AppDriver.followUntil(activity, a -> latestPost(email, password).toString().contains(text), 0, 60000);
        return latestPost(email, password);
    }

    private static JsonObject latestPost(String email, String password) {
        com.google.gson.JsonArray posts = get(email, password, "home-page/latest-posts?pageSize=1").getAsJsonArray();
        return posts.size() == 0 ? new JsonObject() : posts.get(0).getAsJsonObject();
    }

    /** GET on the stand-in's API as the employee, signed in with their own session. */
    static JsonElement get(String email, String password, String path) {
        return call("GET", path, null, token(email, password));
    }

    private static String token(String email, String password) {
        JsonObject login = new JsonObject();
        login.addProperty("email", email);
        login.addProperty("password", password);
        login.addProperty("androidAppId", "test");
        return call("POST", "Account/Login", login.toString(), null).getAsJsonObject().get("token").getAsString();
    }

    private static JsonElement call(String method, String path, String body, String token) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("api.root") + path).openConnection();
            connection.setRequestMethod(method);
            if (token != null) connection.setRequestProperty("Mobile_AuthToken", token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() >= 400) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return JsonParser.parseString(bytes.toString(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // endregion
}
