package drataren.workmates.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.wallet.WalletScreens;
import drataren.workmates.wallet.ui.HistoryActivity;
import drataren.workmates.wallet.ui.WalletActivity;

/** A privacy policy and terms newer than the ones the user accepted are shown, and accepting them lets the user on. */
@RunWith(RobolectricTestRunner.class)
public class PolicyAcceptTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void acceptingTheNewPolicyAndTermsLetsTheUserOn() throws Exception {
        String token = AccountSteps.token("farah.haddad@acme.example", "Farah-2024");
        // Ben gives Farah 60 points before she signs in
        AccountSteps.call("POST", "reward/co-worker", AccountSteps.token("ben.ortiz@acme.example", "Ben-2024"),
                "{\"employeeId\": \"account-1\", \"points\": 60, \"message\": \"Welcome back\"}");
        assertEquals(406, AccountSteps.status("GET", "home-page/latest-posts?pageSize=5", token));
        Activity home = AppDriver.signIn("farah.haddad@acme.example", "Farah-2024");
        policyDialog(home, R.string.privacy_policy_title);
        // while the policy is pending, the home widgets' calls paused by the 406 are not sent again
        AtomicInteger calls = countCalls("home-page/");
        AppDriver.followUntil(home, a -> false, 0, 3000);
        assertEquals(0, calls.get());
        Dialog terms = termsAfterPrivacy(home);
        calls.set(0);
        AppDriver.tap(terms.findViewById(R.id.btnMain));
        AppDriver.followUntil(home, a -> !terms.isShowing(), 0, 60000);
        assertFalse(terms.isShowing());
        assertTrue(AuthenticationStore.isAuthenticated());
        AppDriver.followToText(home, "Office closed on Friday");
        assertTrue(AppDriver.visibleTexts(home).contains("Office closed on Friday"));
        // the paused calls run once each (five widgets), and no more follow
        AppDriver.followUntil(home, a -> calls.get() >= 5, 0, 60000);
        AppDriver.followUntil(home, a -> false, 0, 3000);
        assertEquals(5, calls.get());
        assertNull(topPolicyDialog());
        assertEquals(200, AccountSteps.status("GET", "home-page/latest-posts?pageSize=5", token));
        // the people syncs the policy held ran too: Home's birthdays name no "Unknown User", her wallet's history names Ben
        android.view.View birthdays = home.findViewById(R.id.birthdayContentView);
        AppDriver.followUntil(home, a -> !AppDriver.visibleTexts(birthdays).isEmpty() && !AppDriver.visibleTexts(birthdays).contains("Unknown User"), 0, 60000);
        assertFalse(AppDriver.visibleTexts(birthdays).toString(), AppDriver.visibleTexts(birthdays).contains("Unknown User"));
        Activity wallet = AccountSteps.fromMore(home, R.id.walletView, WalletActivity.class);
        AppDriver.tap(wallet.findViewById(R.id.historyView));
        Activity history = AppDriver.followUntil(AppDriver.followTo(wallet, HistoryActivity.class),
                a -> WalletScreens.viewWithText(a.getWindow().getDecorView(), "From Ben Ortiz") != null, 0, 60000);
        assertNotNull(AppDriver.visibleTexts(history).toString(), WalletScreens.viewWithText(history.getWindow().getDecorView(), "From Ben Ortiz"));
    }

    /** Counts the connections the app opens to paths holding part: the JVM's proxy selector is asked once for each. */
    static AtomicInteger countCalls(String part) {
        AtomicInteger count = new AtomicInteger();
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getPath().contains(part)) count.incrementAndGet();
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                system.connectFailed(uri, address, e);
            }
        });
        return count;
    }

    /** The policy dialog on top (the one the user sees) once it shows with the title and its text loaded (its buttons then work). */
    static Dialog policyDialog(Activity activity, int titleId) {
        String title = activity.getString(titleId);
        AppDriver.followUntil(activity, a -> shows(topPolicyDialog(), title), 0, 60000);
        Dialog dialog = topPolicyDialog();
        assertTrue(shows(dialog, title));
        return dialog;
    }

    /** Accepts the privacy policy, then returns the terms dialog that follows. */
    static Dialog termsAfterPrivacy(Activity home) {
        Dialog policy = policyDialog(home, R.string.privacy_policy_title);
        AppDriver.tap(policy.findViewById(R.id.btnMain));
        AppDriver.followUntil(home, a -> !policy.isShowing(), 0, 60000);
        return policyDialog(home, R.string.new_term_condition_title);
    }

    private static boolean shows(Dialog dialog, String title) {
        return dialog != null && !((LoadingIndicator) dialog.findViewById(R.id.loadIndicator)).isShow()
                && AppDriver.visibleTexts(dialog.getWindow().getDecorView()).contains(title);
    }

    /** The last shown policy dialog still on screen (not on a closed screen), or null. */
    static Dialog topPolicyDialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog.findViewById(R.id.wvInfo) != null
                    && (dialog.getOwnerActivity() == null || !dialog.getOwnerActivity().isFinishing())) top = dialog;
        return top;
    }
}
