/*
 * Edits an existing kudos post twice from its feed card's menu. It checks that the backend post
 * keeps its content, badge and GIF. The menu helper opens the card's action dialog and reads its
 * rows, and the edit helper taps the dialog's edit row and returns the kudos screen. The card
 * helper scrolls the feed list until a row shows the given text, and post5 reads the post straight
 * from the backend data. The menu is read before and after the first edit, so the refreshed card
 * must offer the same rows. The card helper is also used by the give-kudos test.
 */
package drataren.workmates.kudos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.LegacyGifDecoder;
import drataren.workmates.R;
import drataren.workmates.kudos.ui.GiveKudosActivity;

/** Edit my kudos post from its menu in the feed, adding a GIF, then edit it again. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LegacyGifDecoder.class)
public class EditKudosTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /**
     * The post's text: card finds the card by it, and the edit screen must open with it.
     */
    private static final String MESSAGE = "For chasing down the crash before the release.";

    @Test
    public void anEditOpensWithTheMessageAndGifAndKeepsThem() {
        Activity home = AppDriver.signIn("ben.ortiz@acme.example", "Ben-2024");
        AppDriver.tap(home.findViewById(R.id.feedView));
        // Reading the menu leaves its dialog open, which edit needs next.
        List<String> menu = menu(home);
        Activity edit = edit(home);
        assertEquals(MESSAGE, ((EditText) edit.findViewById(R.id.edtKudosMessage)).getText().toString());
        AppDriver.tap(edit.findViewById(R.id.imgKudosGif));
        ViewGroup gifs = edit.findViewById(R.id.recyclerGiphyView);
        AppDriver.followUntil(edit, a -> gifs.getChildCount() > 0, 0, 60000);
        AppDriver.tap(gifs.getChildAt(0).findViewById(R.id.gifImageView));
        AppDriver.tap(edit.findViewById(R.id.btnGiveKudos));
        // post-5 gains updatedOn only once the edit has reached the backend.
        AppDriver.waitForStandIn(edit, () -> post5().has("updatedOn"));
        String gif = post5().getAsJsonObject("articleDetails").get("imageUrl").getAsString();
        // the card, now the stand-in's answer, still offers Comment and the whole menu
        AppDriver.follow(home, 1000);
        assertTrue(card(home, MESSAGE).findViewById(R.id.commentView).isShown());
        assertEquals(menu, menu(home));

        // edited again from that menu and given unchanged, it keeps its GIF
        String updatedOn = post5().get("updatedOn").getAsString();
        edit = edit(home);
        // The preview showing means the edit screen reloaded the GIF from the post.
        assertTrue(edit.findViewById(R.id.kudosArticlePreview).isShown());
        AppDriver.tap(edit.findViewById(R.id.btnGiveKudos));
        AppDriver.waitForStandIn(edit, () -> !updatedOn.equals(post5().get("updatedOn").getAsString()));

        assertEquals(MESSAGE, post5().get("content").getAsString());
        assertEquals("badge-hero", post5().getAsJsonObject("badge").get("id").getAsString());
        assertEquals("Giphy", post5().getAsJsonObject("articleDetails").get("type").getAsString());
        // The GIF URL from the first edit must survive the second edit, in which no GIF was
        // picked.
        assertEquals(gif, post5().getAsJsonObject("articleDetails").get("imageUrl").getAsString());
    }

    /** Opens the kudos card's ••• menu; returns its rows. */
    private static List<String> menu(Activity home) {
        // Waits for the card before tapping, since the feed may still be loading; card also
        // scrolls it into view.
        AppDriver.followUntil(home, a -> card(a, MESSAGE) != null, 0, 60000);
        AppDriver.tap(card(home, MESSAGE).findViewById(R.id.imgAction));
        AppDriver.followUntil(home, a -> AppDriver.shownDialogWith(R.id.editView) != null, 0, 60000);
        return AppDriver.visibleTexts(AppDriver.shownDialogWith(R.id.editView).getWindow().getDecorView());
    }

    /** The open menu's "edit": the kudos screen. */
    private static Activity edit(Activity home) {
        // Needs the menu to be open, because shownDialogWith looks up the dialog that holds
        // editView.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.editView).findViewById(R.id.editView));
        return AppDriver.followTo(home, GiveKudosActivity.class);
    }

    /** The feed card that shows the text, scrolled into view. */
    static View card(Activity activity, String text) {
        // list is null when the feed is not shown, and the loop's guard then makes card return
        // null at once.
        RecyclerView list = list(activity.getWindow().getDecorView());
        for (int i = 0; list != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolls one position at a time and lets layout run for 50 ms so that position i is
            // bound. Any bound child may match, not only row i.
            list.scrollToPosition(i);
            AppDriver.follow(activity, 50);
            for (int j = 0; j < list.getChildCount(); j++)
                if (AppDriver.visibleTexts(list.getChildAt(j)).contains(text)) return list.getChildAt(j);
        }
        return null;
    }

    /**
     * Depth-first search of shown views for a RecyclerView whose adapter is the feed adapter.
     * Hidden subtrees are skipped whole, so a feed in a hidden tab is not found.
     */
    private static RecyclerView list(View view) {
        if (!view.isShown()) return null;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof drataren.workmates.kotlin.feed.ui.FeedAdapter) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Reads the backend's posts array directly and returns null if no post has the id post-5.
     */
    private static com.google.gson.JsonObject post5() {
        for (JsonElement post : BackendRule.server().getData().get("posts").getAsJsonArray())
            if ("post-5".equals(post.getAsJsonObject().get("id").getAsString())) return post.getAsJsonObject();
        return null;
    }
}
