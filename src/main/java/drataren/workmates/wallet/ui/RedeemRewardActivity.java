/*
 * Reads the reward id and points from its intent, shows a RedeemRewardFragment in the viewContent
 * container, and closes with RESULT_OK when the fragment asks to close. startActivity builds that
 * intent and waits for the result under the given request code.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemRewardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;

/**
 * Hosts the screen that redeems points for a custom reward; it finishes with RESULT_OK.
 */
public class RedeemRewardActivity extends ProcessActivity {
    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_reward_detail_activity);

        // A missing $points extra yields 0.
        RedeemRewardFragment fragment = new RedeemRewardFragment(getIntent().getStringExtra("$rewardId"), getIntent().getIntExtra("$points", 0));
        fragment.setCloseFragmentAction(() -> {
            // The result is set before finish so the caller's onActivityResult receives RESULT_OK
            // rather than the default canceled result.
            setResult(Activity.RESULT_OK);
            finish();
        });

        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();
    }

    public static void startActivity(Activity activity, String rewardId, int points, int requestCode) {
        Intent intent = new Intent(activity, RedeemRewardActivity.class);
        intent.putExtra("$rewardId", rewardId);
        intent.putExtra("$points", points);
        activity.startActivityForResult(intent, requestCode);
    }
}
