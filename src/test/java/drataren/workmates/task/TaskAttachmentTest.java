/*
 * Follows a task's attached document from the task screen to an outside viewer app. It first
 * registers the pdf type and a viewing activity with Robolectric's shadows, then opens the task
 * through Screens.openTask and taps the file name. It waits for the file viewer screen and checks
 * the copy saved under the app's files directory. It then taps download and inspects the chooser
 * the screen started, reading the shared uri back through the content resolver.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.task.taskDetail.ui.TaskFileViewerActivity;

/** Open a task's document, download it and open it in a viewer app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class TaskAttachmentTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void openATasksDocumentDownloadsItAndHandsItToAViewer() throws Exception {
        // the host: the platform's type of .pdf files, and an app that views them
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // This activity exists only in the shadow package manager; its filter answers ACTION_VIEW
        // for application/pdf, so the app finds a handler to offer.
        ComponentName viewerApp = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewerApp);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewerApp, filter);

        Activity detail = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Upload your tax forms");
        // The file name shows only after the task detail has loaded its attachments, so the tap
        // waits for it.
        AppDriver.followToText(detail, "w4-draft.pdf");
        Screens.tap(detail, "w4-draft.pdf");
        Activity viewer = AppDriver.followTo(detail, TaskFileViewerActivity.class);
        AppDriver.followUntil(viewer, a -> AppDriver.visibleTexts(a).contains("View file"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(viewer).toString(), AppDriver.visibleTexts(viewer).contains("View file"));

        // ISO_8859_1 maps each character to one byte, so the expected array is exactly the
        // document's text as stored.
        File saved = new File(viewer.getFilesDir(), "_STORE_/res-1/w4-draft.pdf");
        assertArrayEquals("W-4 draft".getBytes(StandardCharsets.ISO_8859_1), Files.readAllBytes(saved.toPath()));

        AppDriver.tap(viewer.findViewById(R.id.btnDownloadFile));
        // getNextStartedActivity pops the intent the viewer started; it is a chooser, with the
        // view intent to hand off carried in EXTRA_INTENT.
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertNotNull(chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // what the viewer app reads through the granted uri (left open: closing it needs java.io opened to Robolectric)
        assertArrayEquals(Files.readAllBytes(saved.toPath()), viewer.getContentResolver().openInputStream(view.getData()).readAllBytes());
        // The viewer screen has finished itself after handing the file off.
        assertTrue(viewer.isFinishing());
    }
}
