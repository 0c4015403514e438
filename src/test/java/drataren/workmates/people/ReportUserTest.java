package drataren.workmates.people;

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

/** J114: on a test tenant, an HR admin (the Workmates plan offers the profile menu to no one else) reports a coworker; Report needs a reason first. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ReportUserTest {
    @ClassRule
    public static final TestTenantRule backend = new TestTenantRule();

    @Test
    public void reportNeedsAReasonThenConfirms() {
        Activity detail = People.openProfile(People.openDirectory("alice.carter@acme.example", "Alice-2024"), "David Kim");
        People.tapMenu(detail, R.id.mnuEditProfile);
        AppDriver.tap(AppDriver.shownDialogWith(R.id.btnReportUser).findViewById(R.id.btnReportUser));
        Activity report = AppDriver.followTo(detail, ReportUserActivity.class);
        assertTrue(AppDriver.visibleTexts(report).stream().anyMatch(t -> t.contains("David Kim")));
        assertFalse("no reason chosen: Report can't be tapped", report.findViewById(R.id.btnReport).isEnabled());
        AppDriver.tap(report.findViewById(R.id.rdoHarassment));
        AppDriver.tap(report.findViewById(R.id.btnReport));
        assertTrue(report.isFinishing());
        // the next screen the user sees thanks them (ProcessActivity's message flag)
        assertTrue(drataren.workmates.shared.ui.activity.ProcessActivity.showMessageUserReport);
    }
}
