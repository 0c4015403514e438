package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.wallet.ui.WalletActivity;

/** J124–J130: the wallet, from More > Wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    /** Signs in as Chloe (450 points in the stand-in) and opens More > Wallet. */
    static Activity openWallet() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        home.findViewById(R.id.moreView).performClick();
        AppDriver.followUntil(home, a -> a.findViewById(R.id.walletView) != null && a.findViewById(R.id.walletView).isShown(), 0, 20000);
        home.findViewById(R.id.walletView).performClick();
        return AppDriver.followTo(home, WalletActivity.class);
    }

    @Test
    public void walletShowsMyBalance() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        System.out.println("TEXTS " + AppDriver.visibleTexts(wallet));
        assertTrue(AppDriver.visibleTexts(wallet).contains("450"));
        assertTrue(AppDriver.visibleTexts(wallet).contains("POINTS"));
    }
}
