/*
 * A standalone wallet screen that shows the point balance and links to gift cards, custom rewards,
 * history and point transfer. The org settings decide whether the gift, reward and transfer tiles
 * are shown. A DataView asks for a wallet sync and then follows WalletStore's point stream. It
 * caches the latest balance in _currentPoints, which the gift, history and reward tiles pass to
 * the screens they open. The collapsing toolbar shows its title only when fully collapsed.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.group.ui.RequestItemView;
import drataren.workmates.kotlin.setting.model.SettingModel;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.kotlin.share.helper.ShareHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;

public class WalletActivity extends ProcessActivity {
    private TextView _txtNumberPoints;
    private TextView _txtTextPoints;
    private RequestItemView _giftView;
    private RequestItemView _rewardView;
    private RequestItemView _historyView;
    private RequestItemView _transferView;
    private CollapsingToolbarLayout _collapsingToolbarLayout;

    /**
     * Stays at 0 until the first balance arrives, so a tile tapped earlier passes 0 to the screen
     * it opens.
     */
    private int _currentPoints = 0;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);

        setContentView(R.layout.wallet_fragment);
        UIHelper.setStatusBarColor(this, R.color.wallet_background);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // Starts the toolbar with an empty title, because the collapsing layout manages the
        // visible title.
        UIHelper.setDefaultToolbarStyle(this, mToolbar, "", true);

        //region initial view
        this._collapsingToolbarLayout = findViewById(R.id.viewCollapsingToolbar);
        this._collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        this._collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.wallet_background));
        // The toolbar tint fades in over 400 ms as the header collapses.
        this._collapsingToolbarLayout.setScrimAnimationDuration(400);

        AppBarLayout appBarLayout = findViewById(R.id.viewAppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Offset runs from 0 (expanded) down to minus the scroll range, so the sum is 0
                // only when fully collapsed. For example, with a range of 300 an offset of -300
                // shows "Wallet", while -299 shows a single blank space.
                _collapsingToolbarLayout.setTitle(appBarLayout.getTotalScrollRange() + offset == 0 ? "Wallet" : " ");
            }
        });

        this._giftView = findViewById(R.id.giftView);
        this._rewardView = findViewById(R.id.rewardView);
        this._historyView = findViewById(R.id.historyView);
        this._transferView = findViewById(R.id.transferView);
        this._txtTextPoints = findViewById(R.id.txtTextPoints);
        this._txtNumberPoints = findViewById(R.id.txtNumberPoints);
        //endregion

        SettingModel settingModel = SettingStore.Companion.getInstance().getSettingModel();
        // The history tile is not passed through any setting, so it keeps its layout visibility.
        ShareHelper.INSTANCE.visibleView(this._giftView, SettingHelper.INSTANCE.isGiftCardEnabled(settingModel));
        ShareHelper.INSTANCE.visibleView(this._rewardView, SettingHelper.INSTANCE.isCustomRewardEnabled(settingModel));
        ShareHelper.INSTANCE.visibleView(this._transferView, SettingHelper.INSTANCE.isTransferPointEnabled(settingModel));

        this._giftView.setOnClickListener(view -> {
            GiftCardActivity.startActivity(this, _currentPoints);
        });

        this._historyView.setOnClickListener(view -> {
            HistoryActivity.startActivity(this, _currentPoints);
        });

        this._rewardView.setOnClickListener(view -> {
            CustomRewardActivity.startActivity(this, _currentPoints);
        });

        this._transferView.setOnClickListener(view -> {
            // Opens the transfer screen without waiting for a result. SpendPointsActivity opens
            // the same screen but waits for its result.
            startActivity(GiftPointsPeopleActivity.buildIntent(this, null, 0));
        });

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // One DataView handles the balance: it sends SyncEmployeeWalletAction when syncing and
        // then renders each value from the point stream.
        return new SubscriptionInfo[] {
            new DataView<Integer>() {
                private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

                @Override
                protected ActionBase onSyncData() {
                    return new SyncEmployeeWalletAction();
                }

                @Override
                protected Observable<Integer> createDataSource() {
                    return _walletStore.walletPointSource;
                }

                @Override
                protected void onDataChanging(Integer points) {
                    // A null value is treated as 0. Both the label and the cached balance use the
                    // corrected value.
                    _currentPoints = points != null ? points : 0;
                    _txtNumberPoints.setText(String.valueOf(_currentPoints));
                    // The singular label is used only for exactly 1 point, so 0 reads "0 POINTS".
                    _txtTextPoints.setText(_currentPoints == 1 ? "POINT" : "POINTS");
                }
            },
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen with no extras, because the balance is loaded from the store.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
    }
}
