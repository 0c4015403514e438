/*
 * Drives the app under Robolectric against a backend that the BackendRule class rule runs for the
 * class. Each test signs in, finds a feed card by its text, taps one of the card's media tiles and
 * follows to the full-screen activity that opens. The photo test waits in loadedImages until every
 * image has a drawable, then checks the second image's shape. The video test reads the VideoView's
 * URI from its Robolectric shadow, then downloads that URI and compares the bytes with the clip
 * file on disk.
 */
package drataren.workmates.feed.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.feed.FeedScreen;
import drataren.workmates.social.comment.ui.CommentListActivity;
import drataren.workmates.social.timeline.ui.gallery.GalleryActivity;
import drataren.workmates.social.timeline.ui.gallery.VideoActivity;

/** View a post's photos, GIF and video full screen, their files served by the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * As a class rule it is set up once for the whole class, not once per test, so both tests talk
     * to the same running backend.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** The full-screen images once each has loaded, at most 60 s. */
    private static ViewGroup loadedImages(Activity gallery, int count) {
        // The content frame's first child is the gallery layout, and that layout's first child
        // holds one ImageView per photo; the casts throw ClassCastException if this nesting
        // changes.
        ViewGroup images = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup container = (ViewGroup) images.getChildAt(0);
        // The predicate fails while fewer than count images exist or any image still has a null
        // drawable, which means it is still loading.
        AppDriver.followUntil(gallery, a -> {
            if (container.getChildCount() < count) return false;
            for (int i = 0; i < container.getChildCount(); i++)
                if (((ImageView) container.getChildAt(i)).getDrawable() == null) return false;
            return true;
        }, 0, 60000);
        // This catches both a timeout and an extra image: with count 2 and three loaded images the
        // wait succeeds, but this assert fails.
        assertEquals(count, container.getChildCount());
        return container;
    }

    @Test
    public void tappingAPhotoShowsThePostsPhotosFullScreen() {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        ViewGroup tiles = FeedScreen.card(home, "Photos from the team offsite.").findViewById(R.id.socialPhotoView);
        assertEquals(2, tiles.getChildCount());
        // Tapping the second tile still opens a gallery of both photos, which
        // loadedImages(gallery, 2) checks.
        AppDriver.tap(tiles.getChildAt(1));
        Activity gallery = AppDriver.followTo(home, GalleryActivity.class);
        ViewGroup images = loadedImages(gallery, 2);
        // The check cross-multiplies so there is no integer division: a 96 x 64 drawable gives 96
        // * 64 == 64 * 96.
        Drawable second = ((ImageView) images.getChildAt(1)).getDrawable();
        // the stand-in's offsite-2.png, 96 x 64
        assertEquals(96 * second.getIntrinsicHeight(), 64 * second.getIntrinsicWidth());
    }

    @Test
    public void tappingAVideoPlaysItsStream() throws Exception {
        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        View card = FeedScreen.card(home, "A short clip of the new office.");
        ViewGroup tiles = card.findViewById(R.id.socialPhotoView);
        AppDriver.tap(tiles.getChildAt(0));
        Activity player = AppDriver.followTo(home, VideoActivity.class);
        // This relies on the same nesting as the gallery: the VideoView is the first child of the
        // content frame's first child.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        String uri = shadowOf(video).getVideoURIString();
        // The expected URI is built from the api.resource system property, so no host is written
        // into the test.
        assertEquals(System.getProperty("api.resource") + "stream/vid-office", uri);
        // This is a real HTTP GET against the running backend; try-with-resources closes the
        // stream even when the assert fails.
        try (java.io.InputStream in = new java.net.URL(uri).openStream()) {
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/media/clip.mp4")), in.readAllBytes());
        }
    }
}
