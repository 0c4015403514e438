package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;

import drataren.workmates.wallet.model.RewardBrandUIModel;

/**
 * Picks the value of a gift card from the catalog and buys it; the gift card screen as started
 * from the catalog.
 */
public class RedeemPointsPickerActivity extends RedeemGiftCardActivity {
    public static Intent buildIntent(Context context, RewardBrandUIModel brand) {
        return new Intent(context, RedeemPointsPickerActivity.class).putExtra("$brand", brand);
    }
}
