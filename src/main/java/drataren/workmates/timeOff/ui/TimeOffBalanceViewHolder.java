package drataren.workmates.timeOff.ui;

import android.view.View;

/**
 * A balance row of the balances tab; the item view is a TimeOffBalanceView.
 */
public class TimeOffBalanceViewHolder extends BalanceViewHolder {
    public TimeOffBalanceViewHolder(View itemView) {
        super(itemView);
    }
}
