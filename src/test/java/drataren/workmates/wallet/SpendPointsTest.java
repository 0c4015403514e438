/*
 * Buys a gift card from the reward-brand list with points. The test signs in, starts the screen
 * from the intent its buildIntent makes, picks a brand row, the $25 option and Redeem, then waits
 * for the order screen.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.wallet.ui.GiftCardOrderActivity;
import drataren.workmates.wallet.ui.RedeemPointsPickerActivity;
import drataren.workmates.wallet.ui.SpendPointsActivity;

/** Spend points from the reward-brand list. Its only caller, the legacy home-tab
 *  WalletFragment, is hosted nowhere, so the screen is started as that fragment's button does. */
@RunWith(RobolectricTestRunner.class)
public class SpendPointsTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void aBrandFromTheListIsBoughtWithPoints() {
        Activity home = AppDriver.signIn("chloe.nguyen@acme.example", "Chloe-2024");
        home.startActivity(SpendPointsActivity.buildIntent(home));
        Activity spend = tapRow(AppDriver.followTo(home, SpendPointsActivity.class), "Coffee House");
        Activity picker = tap(AppDriver.followTo(spend, RedeemPointsPickerActivity.class), "$25");
        picker = tap(picker, "Redeem");
        AppDriver.followTo(picker, GiftCardOrderActivity.class);
        // 425 is the 450 the wallet opens with, less the 25 points the $25 option took from emp-3.
        assertEquals(425, balance("emp-3"));
    }
}
