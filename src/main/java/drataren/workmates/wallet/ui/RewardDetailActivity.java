/*
 * Reads a reward's id, points, stock, cost and unlimited flag from its intent, shows them in a
 * RewardDetailFragment, and finishes when the fragment asks to close; startActivity writes the
 * same five extras.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RewardDetailFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;

/**
 * Hosts the detail of one custom reward.
 */
public class RewardDetailActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_reward_detail_activity);

        Intent intent = getIntent();
        // Missing extras fall back to 0 for the numbers and false for unlimited, so the keys here
        // must match those written in startActivity.
        RewardDetailFragment fragment = new RewardDetailFragment(intent.getStringExtra("$rewardId"),
                intent.getIntExtra("$points", 0), intent.getIntExtra("$inStock", 0),
                intent.getIntExtra("$cost", 0), intent.getBooleanExtra("$unlimited", false));
        fragment.setCloseFragmentAction(this::finish);

        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();
    }

    public static void startActivity(Context context, String rewardId, int points, int inStock, int cost, boolean unlimited) {
        Intent intent = new Intent(context, RewardDetailActivity.class);
        intent.putExtra("$rewardId", rewardId);
        intent.putExtra("$points", points);
        intent.putExtra("$inStock", inStock);
        intent.putExtra("$cost", cost);
        intent.putExtra("$unlimited", unlimited);
        // The screen is started with plain startActivity, so unlike RedeemRewardActivity no result
        // comes back to the caller.
        context.startActivity(intent);
    }
}
