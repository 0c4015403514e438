/*
 * Signs Farah in and accepts the newer privacy policy through PolicyAcceptTest's helper, then
 * declines the newer terms and confirms. It checks the terms dialog's layout and the order of the
 * confirmation's text. It also checks the return to the sign-in screen, signed out, and that the
 * backend still refuses her until she accepts the terms.
 */
package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;

/** Declining the newer terms signs the user out. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDeclineTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void decliningTheNewTermsSignsOut() throws Exception {
        Activity home = AppDriver.signIn("farah.haddad@acme.example", "Farah-2024");
        Dialog terms = PolicyAcceptTest.termsAfterPrivacy(home);
        // the title stands above the terms' text
        android.view.ViewGroup column = (android.view.ViewGroup) terms.findViewById(R.id.wvInfo).getParent();
        // indexOfChild gives each view's position in their shared column, so a smaller index means
        // the view stands higher.
        int title = column.indexOfChild(terms.findViewById(R.id.txtTitle)), text = column.indexOfChild(terms.findViewById(R.id.wvInfo));
        assertTrue("title is row " + title + " of the vertical column, the text row " + text, title < text);
        AppDriver.tap(terms.findViewById(R.id.txtDecline));
        Dialog confirm = AppDriver.shownDialogWith(R.id.txtYes);
        // the question reads before its answers
        assertEquals(List.of(home.getString(R.string.decline_term_condition_title), home.getString(R.string.decline_term_condition_message), "No", "Yes"),
                AppDriver.visibleTexts(confirm.getWindow().getDecorView()));
        // Yes confirms the decline, after which the app must leave Home for the sign-in screen.
        AppDriver.tap(confirm.findViewById(R.id.txtYes));
        Activity after = AppDriver.followTo(home, IntroductionActivity.class);
        assertEquals(IntroductionActivity.class, after.getClass());
        assertFalse(AuthenticationStore.isAuthenticated());
        // the policy was accepted, the terms not: the stand-in still asks for them
        String token = AccountSteps.token("farah.haddad@acme.example", "Farah-2024");
        // A fresh token from the backend shows that signing out did not clear the pending terms:
        // latest posts are refused with the terms error.
        JsonObject refused = AccountSteps.call("GET", "home-page/latest-posts?pageSize=5", token, null).getAsJsonObject();
        assertEquals("NewPublishedTermsAndConditions", refused.get("error").getAsString());
    }
}
