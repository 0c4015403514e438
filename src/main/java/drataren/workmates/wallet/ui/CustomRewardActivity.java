/*
 * Hosts the custom rewards screen. It reads the user's points from the launching intent, hands
 * them to CustomRewardFragment inside the shared gift card layout, and sets a header titled with
 * custom rewards whose back action closes the activity. startActivity builds that intent, so
 * callers should launch the screen through it.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.wallet.ui.CustomRewardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class CustomRewardActivity extends ProcessActivity {

    private BackHeaderView _backHeaderView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        // This reuses the gift card activity layout, which supplies the backHeaderView and
        // viewContent ids used below.
        setContentView(R.layout.view_gift_card_activity);

        // The "$points" key must match startActivity. If the extra is missing, the fragment gets 0
        // points.
        int point = getIntent().getIntExtra("$points", 0);

        CustomRewardFragment fragment = new CustomRewardFragment(point);

        _backHeaderView = findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.custom_rewards));
        _backHeaderView.setBackAction(() -> finish());

        // replace swaps out whatever fragment is already in viewContent rather than stacking
        // another one on top.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.viewContent, fragment)
                .commit();

        NetworkMessageHelper.isShowOffline();
    }

    public static void startActivity(Context context, int point) {
        Intent intent = new Intent(context, CustomRewardActivity.class);
        intent.putExtra("$points", point);
        context.startActivity(intent);
    }
}
