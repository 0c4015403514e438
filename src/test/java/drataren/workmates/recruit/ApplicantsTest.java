/*
 * Opens one job's applicants and checks that all three are listed with their status labels. It
 * then applies each filter in turn and waits until exactly the expected rows remain. Reset comes
 * before every new filter, so each one starts from the full list.
 */
package drataren.workmates.recruit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;

/** A job's applicants, filtered by status, applied date and last updated date. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ApplicantsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aJobsApplicantsAreFilteredByStatusAndDates() {
        Activity recruit = Recruit.open("ben.ortiz@acme.example", "Ben-2024", "Robotics Engineer");
        AppDriver.tap(Recruit.row(recruit, "Robotics Engineer"));
        List<String> all = List.of("Nora Lindqvist", "Omar Farouk", "Priya Raman");
        // The job list's other entries must be gone, which proves the screen now shows the
        // applicants of the one job that was tapped.
        recruit = Recruit.until(recruit, all, List.of("Lucas Meyer", "Product Designer"));
        List<String> texts = AppDriver.visibleTexts(recruit);
        assertTrue(texts.toString(), texts.containsAll(List.of("New", "Interview", "Rejected")));

        Recruit.tap(recruit.getWindow().getDecorView(), "Statuses");
        Recruit.tapInDialog("Interview");
        // Picking a status only marks it: the list is filtered once Apply is tapped.
        Recruit.tapInDialog("Apply");
        recruit = Recruit.until(recruit, List.of("Omar Farouk"), List.of("Nora Lindqvist", "Priya Raman"));

        Recruit.tap(recruit.getWindow().getDecorView(), "Reset");
        // Reset has to bring every applicant back before the next filter is tried, or that
        // filter's result would also reflect the status filter.
        recruit = Recruit.until(recruit, all, List.of());
        Recruit.tap(recruit.getWindow().getDecorView(), "Applied Date");
        // A date option takes effect as soon as it is tapped, with no Apply step.
        Recruit.tapInDialog("Last 7 days");
        recruit = Recruit.until(recruit, List.of("Nora Lindqvist"), List.of("Omar Farouk", "Priya Raman"));

        Recruit.tap(recruit.getWindow().getDecorView(), "Reset");
        recruit = Recruit.until(recruit, all, List.of());
        Recruit.tap(recruit.getWindow().getDecorView(), "Last Updated Date");
        Recruit.tapInDialog("Last 7 days");
        // Filtering by last update keeps two applicants where filtering by applied date kept one,
        // so the two filters read different dates of each applicant.
        Recruit.until(recruit, List.of("Nora Lindqvist", "Omar Farouk"), List.of("Priya Raman"));
    }
}
