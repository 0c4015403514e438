/*
 * Hosts the gift card list. It reads the user's points from the launching intent, passes them to
 * GiftCardFragment inside viewContent, and sets a header titled with gift cards whose back action
 * finishes the activity. startActivity builds the intent with the matching extra key, so launches
 * should go through it.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.wallet.ui.GiftCardFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;

public class GiftCardActivity extends ProcessActivity {

    private BackHeaderView _backHeaderView;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_gift_card_activity);

        // The "$points" key must match the one written in startActivity. A missing extra falls
        // back to 0.
        int point = getIntent().getIntExtra("$points", 0);

        GiftCardFragment fragment = new GiftCardFragment(point);

        _backHeaderView = findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.gift_cards));
        _backHeaderView.setBackAction(() -> finish());

        // The fragment goes into viewContent from the layout above, so the layout must be set
        // first or that id is not found.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.viewContent, fragment)
                .commit();

        NetworkMessageHelper.isShowOffline();
    }

    public static void startActivity(Context context, int point) {
        Intent intent = new Intent(context, GiftCardActivity.class);
        intent.putExtra("$points", point);
        context.startActivity(intent);
    }
}
