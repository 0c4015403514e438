/*
 * Tests the document upload on task screens. The upload helper grants storage permission and
 * registers PickedFile as the provider of a picked file. It taps the upload button, chooses the
 * second source in the dialog, and answers the ACTION_OPEN_DOCUMENT request with that file's URI.
 * The server's view comes from StandIn reads of the task, and the screen's view from its visible
 * texts. The size tests set the static PickedFile.size and put it back to null in a finally block.
 * The last test calls the upload network call directly and checks the order of what it emits.
 */
package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonArray;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Upload a document to a document-request task, then remove the older one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DocumentsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void uploadASignedFormAndRemoveTheDraft() {
        Activity detail = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Upload your tax forms");
        // The existing draft must be listed before anything is uploaded, so the count of two below
        // means one new document.
        AppDriver.followToText(detail, "w4-draft.pdf");

        upload(detail, "w4-signed.pdf", "signed W-4");
        AppDriver.followUntil(detail, a -> documents().size() == 2, 0, 60000);
        assertEquals(AppDriver.visibleTexts(detail).toString(), 2, documents().size());
        AppDriver.followToText(detail, "w4-signed.pdf");
        AppDriver.follow(detail, 1000);
        // After a further second the name still appears exactly once, so the upload leaves no
        // duplicate row.
        assertEquals(AppDriver.visibleTexts(detail).toString(), 1, AppDriver.visibleTexts(detail).stream().filter("w4-signed.pdf"::equals).count());

        // remove the draft: its x, then the confirmation
        android.view.View row = Screens.text(detail.getWindow().getDecorView(), "w4-draft.pdf");
        while (row.findViewById(R.id.xIcon) == null) row = (android.view.View) row.getParent();
        // The x belongs to the row, not the text, so the loop above walks up from the file name
        // until a parent holds xIcon.
        AppDriver.tap(row.findViewById(R.id.xIcon));
        AppDriver.follow(detail, 300);
        // Removal happens only after the confirmation's Yes.
        AppDriver.tap(AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes));
        AppDriver.followUntil(detail, a -> documents().size() == 1, 0, 60000);
        // The one document left on the server is the signed upload.
        assertEquals("w4-signed.pdf", documents().get(0).getAsJsonObject().get("name").getAsString());
        // The screen is waited on separately because the server can drop the draft before the list
        // is refreshed.
        AppDriver.followUntil(detail, a -> !AppDriver.visibleTexts(a).contains("w4-draft.pdf"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(detail).toString(), !AppDriver.visibleTexts(detail).contains("w4-draft.pdf"));
    }

    @Test
    public void anEmployeeUploadsACopyOfHerId() {
        Activity detail = Screens.openTask("chloe.nguyen@acme.example", "Chloe-2024", "Upload a copy of your ID");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.btnUploadFile).isShown(), 0, 60000);
        upload(detail, "id-card.pdf", "ID card");
        AppDriver.followToText(detail, "id-card.pdf");
        AppDriver.follow(detail, 1000);
        assertEquals(AppDriver.visibleTexts(detail).toString(), 1, AppDriver.visibleTexts(detail).stream().filter("id-card.pdf"::equals).count());
        // The task's JSON as a string must hold the uploaded file's name field.
        assertTrue(StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "task/task-8").toString().contains("\"name\":\"id-card.pdf\""));
    }

    @Test
    public void aFileOverTwoGigabytesIsRefusedForItsSize() {
        // 3L makes the product a long: 3 × 1024³ = 3,221,225,472 bytes, which is above 2 GiB. The
        // same product in int would overflow.
        refusedForItsSize(3L * 1024 * 1024 * 1024);
    }

    @Test
    public void aFileOfUnknownSizeIsRefusedForItsSize() {
        // -1 stands for a size the picker cannot report, and that must be refused as well.
        refusedForItsSize(-1L);
    }

    private static void refusedForItsSize(long size) {
        Activity detail = Screens.openTask("chloe.nguyen@acme.example", "Chloe-2024", "Upload a copy of your ID");
        AppDriver.followUntil(detail, a -> a.findViewById(R.id.btnUploadFile).isShown(), 0, 60000);
        // The field is static and seen by every later upload, so the finally block resets it even
        // when the wait fails.
        PickedFile.size = size;
        try {
            upload(detail, "id-scan.pdf", "ID scan");
            AppDriver.followUntil(detail, a -> a.findViewById(R.id.txtErrorSize) != null && a.findViewById(R.id.txtErrorSize).isShown(), 0, 60000);
        } finally {
            PickedFile.size = null;
        }
        assertTrue(detail.findViewById(R.id.txtErrorSize).isShown());
        // The refused file never reaches the server's task.
        assertFalse(StandIn.get("chloe.nguyen@acme.example", "Chloe-2024", "task/task-8").toString().contains("id-scan.pdf"));
    }

    @Test
    public void onlyTheLastStepOfAnUploadReadsAsItsResult() throws Exception {
        // each progress step and the result are apart: a late progress step never reads as the success
        Screens.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        // A 4096-byte file of zeros is written into the app's cache directory, and that directory
        // and a FileInfo of the same name and size are what postAttachment is given.
        java.io.File directory = RuntimeEnvironment.getApplication().getCacheDir();
        java.nio.file.Files.write(new java.io.File(directory, "badge.pdf").toPath(), new byte[4096]);
        drataren.workmates.shared.model.FileInfo info = new drataren.workmates.shared.model.FileInfo();
        info.name = "badge.pdf";
        info.extension = "pdf";
        info.sizeInBytes = 4096;
        java.util.List<drataren.android.network.HttpProgressResult<drataren.workmates.task.taskList.models.TaskDocument>> steps = drataren.workmates.shared.utilities.NetworkHelper.rxNetwork
                .postAttachment(drataren.workmates.shared.business.WebApiUrl.getUploadAttachmentUrl("task-8"), directory.getPath(), info, null)
                .toList().toBlocking().single();
        assertTrue(steps.size() >= 2);
        // Of at least two steps, exactly one reports success.
        assertEquals(1, steps.stream().filter(step -> step.isSuccess()).count());
        // The last step is the one that holds the uploaded document.
        assertEquals("badge.pdf", steps.get(steps.size() - 1).data.name);
    }

    /** The host: storage permission granted, and the picker hands back the file; the user picks it through the upload button. */
    private static void upload(Activity detail, String name, String content) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // PickedFile is registered under its authority, so the URI built below resolves to it.
        Robolectric.setupContentProvider(PickedFile.class, PickedFile.AUTHORITY);
        PickedFile.name = name;
        PickedFile.bytes = content.getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://" + PickedFile.AUTHORITY + "/" + name);
        // The shadow resolver returns these bytes when the app opens the picked URI.
        shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PickedFile.bytes));

        AppDriver.tap(detail.findViewById(R.id.btnUploadFile));
        AppDriver.followUntil(detail, a -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getListView() != null, 0, 60000);
        // Item 1 is the second source in the dialog, and the assert below checks that it opens the
        // document picker.
        AppDriver.tapItem(ShadowAlertDialog.getLatestAlertDialog().getListView(), 1);
        // The picker is not launched: Robolectric records the request, and this takes its intent.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The picked URI is handed back as the picker's result, and that starts the upload.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
    }

    private static JsonArray documents() {
        // The documents are read as the task's owner from the first test's task.
        return StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-3").getAsJsonObject().getAsJsonArray("documents");
    }
}
