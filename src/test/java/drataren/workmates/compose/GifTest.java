package drataren.workmates.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Attach a GIF found by the typed words (the Giphy stand-in), then show it full screen; the host decodes GIFs natively. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aGifFoundByTheTypedWordsGoesWithThePost() {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Ten years of Acme today");
        AppDriver.tap(create.findViewById(R.id.btnAttachGif));
        View search = create.findViewById(R.id.giphySearchView);
        ViewGroup gifs = search.findViewById(R.id.recyclerGiphyView);
        AppDriver.followUntil(create, a -> gifs.getChildCount() == 3, 0, 60000);
        // trending first: three of the four; then the typed words narrow it down
        assertEquals(3, gifs.getChildCount());
        ((EditText) search.findViewById(R.id.txtSearch)).setText("party time");
        AppDriver.followUntil(create, a -> gifs.getChildCount() == 1, 0, 60000);
        assertEquals(1, gifs.getChildCount());
        AppDriver.tap(gifs.getChildAt(0).findViewById(R.id.gifImageView));
        AppDriver.follow(create, 300);
        assertTrue(create.findViewById(R.id.attachmentGiphyView).isShown());
        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Ten years of Acme today") != null, 0, 60000);

        JsonObject post = ComposeSteps.latestPost(home, "ben.ortiz@acme.example", "Ben-2024", "Ten years of Acme today");
        JsonObject article = post.getAsJsonObject("articleDetails");
        assertTrue(article.toString().contains("/giphy/media/gif-party.gif"));
        // once the feed's card has its GIF, the post's screen shows it at the GIF's size, and a tap shows it full screen
        AppDriver.followUntil(home, a -> ComposeSteps.feedRow(a, "Ten years of Acme today") != null && ((android.widget.ImageView)
                ComposeSteps.feedRow(a, "Ten years of Acme today").findViewById(R.id.viewGifPlayer)).getDrawable() != null, 0, 60000);
        AppDriver.tap(shownRow(home, "Ten years of Acme today"));
        Activity screen = AppDriver.followUntil(home, a -> a instanceof drataren.workmates.social.comment.ui.CommentListActivity
                && a.findViewById(R.id.viewGifPlayer) != null && a.findViewById(R.id.viewGifPlayer).isShown(), 0, 60000);
        AppDriver.tap(screen.findViewById(R.id.viewGifPlayer));
        assertTrue(AppDriver.followTo(screen, drataren.workmates.social.timeline.ui.gallery.GalleryActivity.class)
                instanceof drataren.workmates.social.timeline.ui.gallery.GalleryActivity);
    }

    /** The feed row that shows the text as it is once the work the app has posted has run: the feed
     *  can still take in the stand-in's live notice of the new post and go back to its top. */
    private static View shownRow(Activity home, String text) {
        AppDriver.followUntil(home, a -> {
            View row = ComposeSteps.feedRow(a, text);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            return row != null && row.isShown();
        }, 0, 60000);
        return ComposeSteps.feedRow(home, text);
    }
}
