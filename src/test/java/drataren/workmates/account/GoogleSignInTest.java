package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;

/** J003: sign in with Google; Google's sign-in screen is played by the test. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void googleAccountOfAnEmployeeSignsIn() throws Exception {
        Activity intro = AppDriver.followTo(AppDriver.start(ActivityStartup.class, null, 500), IntroductionActivity.class);
        ((EditText) intro.findViewById(R.id.edtEmail)).setText("chloe.nguyen@acme.example");
        intro.findViewById(R.id.btnSignIn).performClick();
        AppDriver.followUntil(intro, a -> AppDriver.shownDialogWith(R.id.btnLoginGoogle) != null, 0, 20000);
        AppDriver.shownDialogWith(R.id.btnLoginGoogle).findViewById(R.id.btnLoginGoogle).performClick();

        ShadowActivity.IntentForResult asked = null;
        for (int i = 0; i < 200 && asked == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            asked = shadowOf(intro).getNextStartedActivityForResult();
            if (asked == null) Thread.sleep(50);
        }
        // Google's screen answers with the account the user picked
        JSONObject account = new JSONObject().put("id", "g-1001").put("email", "chloe.nguyen@acme.example")
                .put("tokenId", AccountSteps.idToken("email", "chloe.nguyen@acme.example"))
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-1001").put("grantedScopes", new JSONArray().put("email"));
        Intent answer = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(intro).receiveResult(asked.intent, Activity.RESULT_OK, answer);

        Activity home = AppDriver.followTo(intro, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Chloe", AuthenticationStore.getUser().firstName);
    }
}
