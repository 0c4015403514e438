/*
 * Redeems custom rewards from the wallet's reward list under Robolectric and checks the effect on
 * the backend's wallet data. Each test goes from the wallet to the reward list, the reward detail
 * and the redeem screen, then types a quantity into the redeem screen. The first test completes a
 * redemption; the second only checks the screen's error view.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static drataren.workmates.wallet.WalletScreens.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drataren.workmates.AppDriver;
import drataren.workmates.BackendRule;
import drataren.workmates.R;
import drataren.workmates.wallet.ui.RedeemRewardActivity;

/** Redeem points for a custom reward; more than the stock is refused on the screen. */
@RunWith(RobolectricTestRunner.class)
public class CustomRewardRedeemTest {
    /**
     * As a JUnit class rule, this backend is shared by both tests. The second test rewrites its
     * data under the lock that the backend's routes also take on the data object.
     */
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void redeemACustomRewardTakesItsCostAndStock() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        AppDriver.tap(wallet.findViewById(R.id.rewardView));
        Activity rewards = AppDriver.followTo(wallet, drataren.workmates.wallet.ui.CustomRewardActivity.class);
        Activity detail = tap(AppDriver.followTo(tapRow(rewards, "Extra day off"), drataren.workmates.wallet.ui.RewardDetailActivity.class), "Redeem");
        Activity redeem = AppDriver.followTo(detail, RedeemRewardActivity.class);
        // turning the phone recreates the redeem screen
        redeem.recreate();
        AppDriver.followUntil(redeem, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        redeem = drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity();
        EditText quantity = redeem.findViewById(R.id.edtQuantity);
        quantity.setText("4");
        // The one redemption below takes 400 points (450 to 50) and one unit of stock (down to 2).
        // So the stock was 3, and a quantity of 4 is one past it.
        assertTrue(redeem.findViewById(R.id.errorView).isShown());
        quantity.setText("1");
        tap(redeem, "Redeem");
        AppDriver.followUntil(redeem, a -> a.isFinishing(), 0, 60000);
        assertEquals(50, balance("emp-3"));
        assertEquals(2, walletData().getAsJsonArray("customRewards").get(0).getAsJsonObject().get("quantityInStock").getAsInt());
    }

    @Test
    public void anUnlimitedRewardIsNotCappedByAStockCount() {
        // the hoodie is unlimited, yet its record carries a stock count of 0; the balance is 450 whichever test runs first
        backend.BackendData data = BackendRule.server().getData();
        synchronized (data) {
            com.google.gson.JsonObject stored = data.node("wallet").getAsJsonObject();
            stored.getAsJsonArray("customRewards").get(1).getAsJsonObject().addProperty("quantityInStock", 0);
            stored.getAsJsonObject("points").addProperty("emp-3", 450);
        }
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        AppDriver.tap(wallet.findViewById(R.id.rewardView));
        Activity rewards = AppDriver.followTo(wallet, drataren.workmates.wallet.ui.CustomRewardActivity.class);
        Activity detail = tap(AppDriver.followTo(tapRow(rewards, "Company hoodie"), drataren.workmates.wallet.ui.RewardDetailActivity.class), "Redeem");
        Activity redeem = AppDriver.followUntil(AppDriver.followTo(detail, RedeemRewardActivity.class),
                a -> AppDriver.visibleTexts(a).contains("150pts"), 0, 60000);
        ((EditText) redeem.findViewById(R.id.edtQuantity)).setText("2");
        // Two hoodies at 150 points cost 300 of the 450, so the points cannot raise the error. If
        // a stock of 0 were counted, any quantity would, so no error means the stock count is
        // ignored.
        assertFalse(AppDriver.visibleTexts(redeem).toString(), redeem.findViewById(R.id.errorView).isShown());
    }
}
