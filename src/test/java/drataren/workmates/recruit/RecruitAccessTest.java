package drataren.workmates.recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** Recruiting is for those the recruit app is visible to: an employee sees no Recruit row and is refused the job list. */
@RunWith(RobolectricTestRunner.class)
public class RecruitAccessTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void anEmployeeSeesNoRecruitRowAndIsRefusedTheJobs() throws Exception {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        AppDriver.tap(home.findViewById(R.id.moreView));
        // the visible apps arrive together: time off is Chloe's, recruit is not (both rows show until then)
        Activity more = AppDriver.followUntil(home, a -> a.findViewById(R.id.recruitView) != null
                && AppDriver.visibleTexts(a).contains("Time Off") && !AppDriver.visibleTexts(a).contains("Recruit"), 0, 60000);
        assertFalse(more.findViewById(R.id.recruitView).isShown());

        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("api.root") + "job?pageIndex=0&pageSize=20").openConnection();
        connection.setRequestProperty("Mobile_AuthToken", drataren.workmates.account.store.AuthenticationStore.getApiToken());
        assertEquals(403, connection.getResponseCode());
    }
}
