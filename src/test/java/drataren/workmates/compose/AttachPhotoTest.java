package drataren.workmates.compose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Attach a photo and a video picked from the library (the host's gallery hands back their Uris) to a post. */
@RunWith(RobolectricTestRunner.class)
public class AttachPhotoTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aPhotoAndAVideoFromTheLibraryGoWithThePost() throws Exception {
        Activity home = AppDriver.signIn("alice.carter@acme.example", "Alice-2024");
        Activity create = ComposeSteps.openComposer(home, false);
        ((EditText) create.findViewById(R.id.txtMain)).setText("Our new lab bench");

        // Granted before the tap, so the library choice opens on a permission the app already
        // holds.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(create.findViewById(R.id.imgUpload));
        // Runs the tap's posted work so the choices dialog is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Index 2 must be the library choice, since both picks tap that index.
        assertEquals("Choose Photo or Video", choices.getListView().getItemAtPosition(2));
        AppDriver.tapItem(choices.getListView(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The request the app started for the gallery; its intent tells receiveResult which
        // request the answer belongs to.
        ShadowActivity.IntentForResult library = shadowOf(create).getNextStartedActivityForResult();

        // the host: the gallery hands back a picture
        File picture = new File(create.getCacheDir(), "bench.png");
        // A real 40 by 30 PNG, so the picked file holds valid image bytes; the same bytes are
        // compared with the upload at the end.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        javax.imageio.ImageIO.write(image, "png", picture);
        shadowOf(create).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Half a second for the app to take the picture before the second pick.
        AppDriver.follow(create, 500);

        // then a video, which goes through the converter before its upload; the host's retriever reads its metadata
        File clip = new File(create.getCacheDir(), "bench.mov");
        // The clip's bytes are plain text; only the metadata below makes it read as a video.
        Files.write(clip.toPath(), "a short clip of the bench".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        DataSource source = DataSource.toDataSource(create, Uri.fromFile(clip));
        // Paired by index with the values below: has video yes, duration 4000 ms, 64 by 48,
        // rotation 0. The source is keyed by the same Uri the app is handed.
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        String[] values = {"yes", "4000", "64", "48", "0"};
        for (int i = 0; i < keys.length; i++)
            ShadowMediaMetadataRetriever.addMetadata(source, keys[i], values[i]);
        // One 64 by 48 frame at time 1, matching the size given above.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        AppDriver.tap(create.findViewById(R.id.imgUpload));
        shadowOf(Looper.getMainLooper()).idle();
        AppDriver.tapItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The second gallery request, taken in its turn after the first.
        library = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(library.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        AppDriver.follow(create, 500);

        ComposeSteps.postTo(create, "Acme Robotics");
        AppDriver.tap(create.findViewById(R.id.txtPost));
        // Waits up to a minute for the row to show one photo view per picked file.
        AppDriver.followUntil(home, a -> photos(a) != null && photos(a).getChildCount() == 2, 0, 60000);
        assertTrue(photos(home).isShown());

        // the rows show the files while they upload; the post reaches the stand-in after them
        AppDriver.followUntil(home, a -> latest().has("media"), 0, 60000);
        JsonObject post = latest();
        assertEquals("Our new lab bench", post.get("content").getAsString());
        File[] picked = {picture, clip};
        for (int i = 0; i < picked.length; i++) {
            // Entry i of media pairs with picked[i], so the picture must come first and the clip
            // second.
            String resource = post.getAsJsonArray("media").get(i).getAsJsonObject().get("resourceId").getAsString();
            try (InputStream in = new URL(System.getProperty("api.resource") + resource).openStream()) {
                assertArrayEquals(Files.readAllBytes(picked[i].toPath()), in.readAllBytes());
            }
        }
    }

    /** The newest post the stand-in holds, as Ben reads it. */
    private static JsonObject latest() {
        return ComposeSteps.get("ben.ortiz@acme.example", "Ben-2024", "home-page/latest-posts?pageSize=1")
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    /** The photos of the post's feed row. */
    private static android.view.ViewGroup photos(Activity home) {
        android.view.View row = ComposeSteps.feedRow(home, "Our new lab bench");
        return row == null ? null : row.findViewById(R.id.socialPhotoView);
    }
}
