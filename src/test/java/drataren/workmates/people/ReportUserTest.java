package drataren.workmates.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import drataren.workmates.AppDriver;
import drataren.workmates.R;
import drataren.workmates.social.ui.ReportUserActivity;

/** On a test tenant, an HR admin (the Workmates plan offers the profile menu to no one else) reports a coworker; Report needs a reason first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReportUserTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule();

    @Test
    public void reportNeedsAReasonThenConfirms() throws Exception {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "David Kim");
        People.tapMenu(detail, R.id.mnuEditProfile);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnReportUser).findViewById(R.id.btnReportUser));
        Activity report = AppDriver.followTo(detail, ReportUserActivity.class);
        assertTrue(AppDriver.visibleTexts(report).stream().anyMatch(t -> t.contains("David Kim")));
        assertFalse("no reason chosen: Report can't be tapped", report.findViewById(R.id.btnReport).isEnabled());
        // a photo from the library goes with the report (the host's gallery hands back its Uri): its preview shows
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppDriver.tap(report.findViewById(R.id.attachView));
        android.app.AlertDialog choices = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppDriver.tapItem(choices.getListView(), 1);
        android.content.Intent library = shadowOf(report).getNextStartedActivityForResult().intent;
        java.io.File picture = new java.io.File(report.getCacheDir(), "proof.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(report).receiveResult(library, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picture)));
        android.widget.LinearLayout previews = report.findViewById(R.id.imageCollectionView);
        AppDriver.followUntil(report, a -> previews.getChildCount() == 1, 0, 60000);
        assertEquals(1, previews.getChildCount());

        AppDriver.tap(report.findViewById(R.id.rdoHarassment));
        AppDriver.tap(report.findViewById(R.id.btnReport));
        assertTrue(report.isFinishing());
        // the next screen the user sees thanks them (ProcessActivity's message flag)
        assertTrue(drataren.workmates.shared.ui.activity.ProcessActivity.showMessageUserReport);
    }
}
