/*
 * Checks the attachment path from a feed card: the details screen saves the file into app storage,
 * and its button hands the file to another app through a chooser. The test first makes the host
 * able to resolve a view intent for .txt files. It then compares bytes at each hop: the backend's
 * file against the saved copy, and the saved copy against what the content resolver serves.
 */
package drataren.workmates.feed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.social.timeline.ui.fileAttachment.AttachmentDetailsActivity;
import drataren.workmates.task.Screens;

/** Open a post's file attachment, download it and open it in a viewer app. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openAPostsAttachmentDownloadsItAndHandsItToAViewer() throws Exception {
        // the host: the platform's type of .txt files, and an app that views them
        shadowOf(android.webkit.MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        ComponentName viewerApp = new ComponentName("org.example.viewer", "org.example.viewer.TextActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("text/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewerApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewerApp, filter);

        Activity home = FeedScreen.open("alice.carter@acme.example", "Alice-2024");
        AppDriver.tap(Screens.text(FeedScreen.card(home, "holidays.txt"), "holidays.txt"));
        Activity viewer = AppDriver.followTo(home, AttachmentDetailsActivity.class);
        // The label is awaited before the saved file is read, so the byte check runs only after
        // the screen has settled.
        AppDriver.followUntil(viewer, a -> AppDriver.visibleTexts(a).contains("View file"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(viewer).toString(), AppDriver.visibleTexts(viewer).contains("View file"));

        File saved = new File(viewer.getFilesDir(), "_STORE_/att-calendar/holidays.txt");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/media/holidays.txt")), Files.readAllBytes(saved.toPath()));

        AppDriver.tap(viewer.findViewById(R.id.btnDownloadFile));
        // The started intent is a chooser. The ACTION_VIEW intent it wraps sits in EXTRA_INTENT
        // and must carry text/plain, the type the mapping above gives .txt.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // what the viewer app reads through the granted uri (left open: closing it needs java.io opened to Robolectric)
        assertArrayEquals(Files.readAllBytes(saved.toPath()), viewer.getContentResolver().openInputStream(view.getData()).readAllBytes());
        // After the hand-off, the details screen must be finishing.
        assertTrue(viewer.isFinishing());
    }
}
