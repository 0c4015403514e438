/*
 * Signs in as Chloe through the shared wallet steps, opens More > Wallet and checks that her
 * balance of 450 and the POINTS label are shown.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;

/** My points balance, More > Wallet. */
@RunWith(RobolectricTestRunner.class)
public class WalletBalanceTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void walletShowsMyBalance() {
        // Follows the app until the wallet shows 450, Chloe's points in the backend's data, so the
        // checks below read the loaded screen.
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        assertTrue(AppDriver.visibleTexts(wallet).contains("450"));
        assertTrue(AppDriver.visibleTexts(wallet).contains("POINTS"));
    }
}
