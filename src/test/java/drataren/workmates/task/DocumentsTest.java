package drataren.workmates.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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

/** J093: upload a document to a document-request task, then remove the older one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DocumentsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void uploadASignedFormAndRemoveTheDraft() {
        Activity detail = Screens.openTask("alice.carter@acme.example", "Alice-2024", "Upload your tax forms");
        AppDriver.followToText(detail, "w4-draft.pdf");

        // the host: storage permission granted, and the picker hands back a file
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(PickedFile.class, PickedFile.AUTHORITY);
        PickedFile.name = "w4-signed.pdf";
        PickedFile.bytes = "signed W-4".getBytes(StandardCharsets.UTF_8);
        Uri picked = Uri.parse("content://" + PickedFile.AUTHORITY + "/w4-signed.pdf");
        shadowOf(detail.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PickedFile.bytes));

        detail.findViewById(R.id.btnUploadFile).performClick();
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(1);
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppDriver.followUntil(detail, a -> documents().size() == 2, 0, 60000);
        assertEquals(AppDriver.visibleTexts(detail).toString(), 2, documents().size());
        AppDriver.followToText(detail, "w4-signed.pdf");

        // remove the draft: its x, then the confirmation
        android.view.View row = Screens.text(detail.getWindow().getDecorView(), "w4-draft.pdf");
        while (row.findViewById(R.id.xIcon) == null) row = (android.view.View) row.getParent();
        row.findViewById(R.id.xIcon).performClick();
        AppDriver.follow(detail, 300);
        AppDriver.shownDialogWith(R.id.txtYes).findViewById(R.id.txtYes).performClick();
        AppDriver.followUntil(detail, a -> documents().size() == 1, 0, 60000);
        assertEquals("w4-signed.pdf", documents().get(0).getAsJsonObject().get("name").getAsString());
        AppDriver.followUntil(detail, a -> !AppDriver.visibleTexts(a).contains("w4-draft.pdf"), 0, 60000);
        assertTrue(AppDriver.visibleTexts(detail).toString(), !AppDriver.visibleTexts(detail).contains("w4-draft.pdf"));
    }

    private static JsonArray documents() {
        return StandIn.get("alice.carter@acme.example", "Alice-2024", "task/task-3").getAsJsonObject().getAsJsonArray("documents");
    }
}
