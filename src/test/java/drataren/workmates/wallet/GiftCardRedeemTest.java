/*
 * Redeems a custom amount on the first gift card of the wallet's gift card list and checks the
 * backend balance afterwards. The test goes from the wallet to the gift card list, the card, the
 * amount slider and the order screen. Both the list and the order screen are recreated on the way,
 * to check that they survive it.
 */
package drataren.workmates.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

/** Redeem points for a gift card. */
@RunWith(RobolectricTestRunner.class)
public class GiftCardRedeemTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void redeemAGiftCardTakesItsPointsFromTheBalance() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        AppDriver.tap(wallet.findViewById(R.id.giftView));
        Activity cards = AppDriver.followTo(wallet, drataren.workmates.wallet.ui.GiftCardActivity.class);
        // turning the phone recreates the screen and its gift card list
        cards.recreate();
        // After recreate, the test keeps the activity that ApplicationState reports as current. It
        // then waits for the recreated list to hold rows before tapping its first child.
        AppDriver.followUntil(cards, a -> drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity() != a, 0, 60000);
        cards = drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity();
        cards = AppDriver.followUntil(cards, a -> ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.recyclerView)).getChildCount() > 0, 0, 60000);
        // the first card, Book Nook, takes an amount of one's choosing: more than it allows is refused with a word, then 10 goes
        AppDriver.tap(((androidx.recyclerview.widget.RecyclerView) cards.findViewById(R.id.recyclerView)).getChildAt(0));
        Activity redeem = tap(AppDriver.followTo(cards, drataren.workmates.wallet.ui.RedeemGiftCardActivity.class), "Custom amount");
        redeem = AppDriver.followTo(redeem, drataren.workmates.wallet.ui.RedeemGiftCardSliderActivity.class);
        android.widget.EditText amount = redeem.findViewById(R.id.edtValue);
        // Each setText is checked straight after, with no wait, so the refusal text has to follow
        // the field's content as it changes, before Redeem is tapped.
        amount.setText("500");
        assertTrue(AppDriver.visibleTexts(redeem).contains("You only have 100 points."));
        amount.setText("10");
        assertFalse(AppDriver.visibleTexts(redeem).contains("You only have 100 points."));
        redeem = tap(redeem, "Redeem");
        Activity order = AppDriver.followTo(redeem, drataren.workmates.wallet.ui.GiftCardOrderActivity.class);
        assertEquals(drataren.workmates.wallet.ui.GiftCardOrderActivity.class, order.getClass());
        // turning the phone keeps the order confirmation
        order.recreate();
        // Running the main looper's pending tasks lets the recreation finish before the new order
        // activity is fetched.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        order = drataren.android.common.infrastructure.lifeCycle.ApplicationState.getCurrentActivity();
        assertTrue(AppDriver.visibleTexts(order).toString(), AppDriver.visibleTexts(order).contains("10 Point Gift Card"));
        // The 10-point card leaves 440 of the 450 shown when the wallet opened.
        assertEquals(440, balance("emp-3"));
    }
}
