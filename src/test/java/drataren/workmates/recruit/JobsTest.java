/*
 * Signs in as a manager and opens the recruit area's job list. It checks a row's applicant summary
 * and status label, then searches the list and restores it. It filters by status and by open date,
 * with a Reset in between, and last opens a job's web page. Each step waits through Recruit.until
 * until the wanted titles show and the others are gone.
 */
package drataren.workmates.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** A manager browses the job openings in More > Recruit, searches them and filters them by status and opening date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class JobsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void jobsAreSearchedAndFilteredByStatusAndOpenDate() {
        Activity recruit = Recruit.open("ben.ortiz@acme.example", "Ben-2024", "Robotics Engineer");
        List<String> all = List.of("Robotics Engineer", "Product Designer", "Field Technician", "Sales Manager");
        recruit = Recruit.until(recruit, all, List.of());
        List<String> texts = AppDriver.visibleTexts(recruit);
        // The summary counts one job's applicants and the new ones among them. "On Hold" must show
        // as a job status before the status filter below relies on it.
        assertTrue(texts.toString(), texts.contains("3 Applicants (1 New)") && texts.contains("On Hold"));

        AppDriver.tap(recruit.findViewById(R.id.imgSearch));
        ((EditText) recruit.findViewById(R.id.edtSearch)).setText("designer");
        recruit = Recruit.until(recruit, List.of("Product Designer"), List.of("Robotics Engineer", "Field Technician", "Sales Manager"));
        // Leaving search brings back the full list without any filter.
        AppDriver.tap(recruit.findViewById(R.id.imgBackSearch));
        recruit = Recruit.until(recruit, all, List.of());

        Recruit.tap(recruit.getWindow().getDecorView(), "Statuses");
        Recruit.tapInDialog("On Hold");
        Recruit.tapInDialog("Apply");
        // Only one job is on hold, so every other title must disappear.
        recruit = Recruit.until(recruit, List.of("Field Technician"), List.of("Robotics Engineer", "Product Designer", "Sales Manager"));

        Recruit.tap(recruit.getWindow().getDecorView(), "Reset");
        recruit = Recruit.until(recruit, all, List.of());
        Recruit.tap(recruit.getWindow().getDecorView(), "Open Date");
        Recruit.tapInDialog("Last 30 days");
        recruit = Recruit.until(recruit, List.of("Robotics Engineer", "Product Designer"), List.of("Field Technician", "Sales Manager"));
        // The empty-list message must not show while the filter still matches jobs.
        assertFalse(AppDriver.visibleTexts(recruit).contains("There are no job openings."));

        // the row's "Open on web" opens the job's page with the session
        AppDriver.tap(Recruit.row(recruit, "Robotics Engineer").findViewById(R.id.txtOpenWeb));
        Activity web = AppDriver.followTo(recruit, drataren.workmates.shared.ui.activity.WebRequestActivity.class);
        // The job's page is served by the same backend under its job id, with the navigation bar
        // hidden as on the applicant pages.
        assertEquals(BackendRule.server().getUrl() + "/web/recruit/job/job-1?hideNavigationBar=true", web.getIntent().getStringExtra("$url"));
        // The cookie has to carry the session cookie by name for the page to open signed in. The
        // cookie value is also the failure message.
        assertTrue(web.getIntent().getStringExtra("$cookie"), web.getIntent().getStringExtra("$cookie").contains("workmates_session="));
    }
}
