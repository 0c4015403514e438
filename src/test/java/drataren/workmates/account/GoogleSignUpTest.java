package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
import drataren.workmates.company.ui.TermConditionActivity;
import drataren.workmates.home.ui.HomeActivity;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.people.ui.CreateProfileActivity;
import drataren.workmates.shared.infrastructure.framework.ActivityStartup;
import drataren.workmates.shared.ui.LoadingIndicator;

/** J008 with Google: a Google account that has no user here signs up (terms, profile) and then signs in. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSignUpTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void googleAccountWithoutAUserSignsUp() throws Exception {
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
        // on Google's screen the user picks another account, which has no user here
        JSONObject account = new JSONObject().put("id", "g-2002").put("email", "jack.moss@acme.example")
                .put("tokenId", AccountSteps.idToken("email", "jack.moss@acme.example"))
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", "g-2002").put("grantedScopes", new JSONArray().put("email"));
        shadowOf(intro).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        Activity terms = AppDriver.followTo(intro, TermConditionActivity.class);
        AppDriver.followUntil(terms, a -> !((LoadingIndicator) a.findViewById(R.id.loadIndicator)).isShow(), 0, 20000);
        assertTrue(AccountSteps.webText(terms).contains("Use the workplace app for work-related communication only."));
        terms.findViewById(R.id.btnAccept).performClick();
        Activity profile = AppDriver.followTo(terms, CreateProfileActivity.class);
        ((EditText) profile.findViewById(R.id.editFirstName)).setText("Jack");
        ((EditText) profile.findViewById(R.id.editLastName)).setText("Moss");
        profile.findViewById(R.id.btnSave).performClick();
        Activity home = AppDriver.followTo(profile, HomeActivity.class);
        assertEquals(HomeActivity.class, home.getClass());
        assertEquals("Jack", AuthenticationStore.getUser().firstName);
        assertTrue(AccountSteps.call("GET", "account?email=jack.moss@acme.example", null, null).getAsJsonObject().get("exists").getAsBoolean());
    }
}
