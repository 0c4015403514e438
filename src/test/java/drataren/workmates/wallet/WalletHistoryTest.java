/*
 * Opens the wallet history and checks both of its lists. First it checks the transaction list's
 * newest row and its item count. Then it moves the indicator bar to its second item and checks a
 * gift card redemption and its cost.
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
import drataren.workmates.wallet.ui.HistoryActivity;

/** Wallet and redemption history. */
@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest {
    @ClassRule
    public static final BackendRule backend = new BackendRule();

    @Test
    public void historyListsMyTransactionsAndRedemptions() {
        Activity wallet = AppDriver.followToText(openWallet(), "450");
        AppDriver.tap(wallet.findViewById(R.id.historyView));
        // newest first: Ben's kudos heads the list of Chloe's three moves of points
        Activity history = AppDriver.followToText(AppDriver.followTo(wallet, HistoryActivity.class), "From Ben Ortiz");
        assertTrue(AppDriver.visibleTexts(history).contains("Kudos"));
        // three rows and the list footer
        assertEquals(4, ((androidx.recyclerview.widget.RecyclerView) history.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        ((drataren.workmates.shared.ui.indicator.IndicatorBar) history.findViewById(R.id.indicatorBar)).setCurrentItem(1);
        history = AppDriver.followToText(history, "Coffee House Gift Card $10");
        // The 10-point total matches the $10 card named in the row.
        assertTrue(AppDriver.visibleTexts(history).contains("Total cost: 10pts"));
    }
}
