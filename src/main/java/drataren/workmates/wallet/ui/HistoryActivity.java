/*
 * Shows wallet history in two tabs, wallet transactions and redemptions, and swaps the matching
 * fragment into viewContent when the IndicatorBar selection changes. Settings decide whether gift
 * cards or custom rewards are enabled. If neither is enabled, the tab bar is hidden and the wallet
 * fragment receives false through its constructor. Each resume starts a reward sync and a
 * gift-card sync. startActivity supplies the points count that goes to the redeem fragment.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.workmates.R;
import drataren.workmates.home.ui.BackHeaderView;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.wallet.action.SyncGiftCardAction;
import drataren.workmates.kotlin.wallet.action.SyncRewardAction;
import drataren.workmates.kotlin.wallet.ui.RedeemTransactionFragment;
import drataren.workmates.kotlin.wallet.ui.WalletTransactionFragment;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.indicator.IndicatorBar;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class HistoryActivity extends ProcessActivity {
    private BackHeaderView _backHeaderView;
    private IndicatorBar _indicatorBar;
    private WalletTransactionFragment _walletFragment;
    private RedeemTransactionFragment _redeemFragment;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Runs on every resume, not only on first creation, so coming back to this screen starts
        // both syncs again.
        lifeCycle.addOnResume(() -> {
            new SyncRewardAction().start();
            new SyncGiftCardAction().start();
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.view_history_activity);

        SettingModel setting = SettingStore.Companion.getInstance().getSettingModel();
        boolean isEnableCustomReward = SettingHelper.INSTANCE.isCustomRewardEnabled(setting);
        boolean isEnableGiftCard = SettingHelper.INSTANCE.isGiftCardEnabled(setting);
        // The key must match the one written in startActivity; a missing extra gives 0.
        int points = getIntent().getIntExtra("$points", 0);

        // Each fragment is built once, and the same instance is swapped back in on every tab
        // change.
        _walletFragment = new WalletTransactionFragment(isEnableGiftCard || isEnableCustomReward);
        _redeemFragment = new RedeemTransactionFragment(points);
        _indicatorBar = findViewById(R.id.indicatorBar);
        _backHeaderView = findViewById(R.id.backHeaderView);
        _backHeaderView.setTitle(getString(R.string.history));
        _backHeaderView.setBackAction(() -> {
            this.finish();
        });

        _indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onUnSelectedTab(int position) {

            }

            @Override
            public void onSelectedTab(int position) {
                // Position 0 shows wallet transactions; any other position shows redemptions.
                _replaceFragment(position == 0 ? _walletFragment : _redeemFragment);
            }

            @Override
            public void onFocusSelectedTab(int position) {

            }
        });

        _indicatorBar.setEnableIndicator(true);
        // This call comes after addOnSelectionChanged, so a selection event raised by it reaches
        // _replaceFragment.
        _indicatorBar.setCurrentItem(0);
        // With both features disabled the bar is hidden and the user cannot switch away from tab
        // 0.
        UIHelper.setVisibility(_indicatorBar, isEnableGiftCard || isEnableCustomReward);

        NetworkMessageHelper.isShowOffline();
    }

    private void _replaceFragment(Fragment fragment) {
        // replace removes whatever fragment is in viewContent before adding the new one; commit
        // applies the change asynchronously.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, fragment).commit();
    }

    public static void startActivity(Context context, int points) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("$points", points);

        context.startActivity(intent);
    }
}
