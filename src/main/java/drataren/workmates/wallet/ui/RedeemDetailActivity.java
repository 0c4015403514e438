/*
 * Hosts a RedeemDetailFragment for one redemption, chosen by the "$redeemId" extra, and finishes
 * the activity when the fragment calls its close action.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class RedeemDetailActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_reward_detail_activity);

        int points = getIntent().getIntExtra("$points", 0);
        String redeemId = getIntent().getStringExtra("$redeemId");

        // A missing id becomes an empty string before it reaches the fragment.
        RedeemDetailFragment redeemDetailFragment = new RedeemDetailFragment(redeemId != null ? redeemId : "");
        // The fragment does not close itself; it calls this action, and the activity finishes.
        redeemDetailFragment.setCloseFragmentAction(() -> {
            this.finish();
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, redeemDetailFragment).commit();

        NetworkMessageHelper.isShowOffline();
    }

    /**
     * Sets the two extras that onCreateContentView reads, then starts the activity without asking
     * for a result.
     */
    public static void startActivity(Context context, String redeemId, int points) {
        Intent intent = new Intent(context, RedeemDetailActivity.class);
        intent.putExtra("$redeemId", redeemId);
        intent.putExtra("$points", points);

        context.startActivity(intent);
    }
}
