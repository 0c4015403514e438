/*
 * Hosts a RedeemGiftCardFragment for the one brand passed as "$brand", keeps the brand's current
 * points in step with the wallet store, and carries out the purchase. A DataView subscribes to
 * wallet points and rebinds the fragment whenever the balance changes. When the fragment asks to
 * redeem, a BuyGiftCardAction runs through that DataView behind a progress indicator, and any
 * failure becomes a snackbar. A redeem result emitted by RewardBrandsStore opens
 * GiftCardOrderActivity for a result, and a returning RESULT_OK closes this activity.
 */
package drataren.workmates.wallet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.net.UnknownHostException;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemGiftCardFragment;
import drataren.workmates.shared.business.ApiErrorException;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RedeemPointsUIModel;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.model.RewardResponseModel;
import drataren.workmates.wallet.store.RewardBrandsStore;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.BuyGiftCardAction;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;

import rx.Observable;

public class RedeemGiftCardActivity extends ProcessActivity {
    private RedeemGiftCardFragment _fragment;
    private DataView<Integer> _dataView;
    private RedeemPointsUIModel _model;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Only the result code is checked, so any child that returns RESULT_OK closes this screen;
        // no result is set for this activity's own caller.
        lifeCycle.addOnActivityResult((requestCode, resultCode, intent) -> {
            if (resultCode == RESULT_OK) {
                this.finish();
            }
        });
    }

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.view_reward_detail_activity);

        RewardBrandUIModel rewardBrand = (RewardBrandUIModel) getIntent().getSerializableExtra("$brand");
        if (rewardBrand != null) {
            // If "$brand" is missing, _model stays null and every callback below skips its model
            // work.
            _model = new RedeemPointsUIModel(rewardBrand);
            // Sentinel so the first wallet value always rebinds the fragment
            _model.brandUIModel.currentPoints = Integer.MIN_VALUE;
        }
        _fragment = new RedeemGiftCardFragment();
        _fragment.setCloseFragmentAction(() -> {
            this.finish();
        });

        // The fragment is attached before any data exists; its content arrives only through
        // bindData from the wallet subscription.
        getSupportFragmentManager().beginTransaction().replace(R.id.viewContent, _fragment).commit();
        NetworkMessageHelper.isShowOffline();

        // setupSubscribers puts this field in its array, so it would be null there if
        // setupSubscribers ran before this assignment.
        _dataView = new DataView<Integer>() {
            private WalletStore _walletStore = StoreFactory.get(WalletStore.class);

            @Override
            protected Observable<Integer> createDataSource() {
                return _walletStore.walletPointSource;
            }

            @Override
            protected void onDataChanging(Integer model) {
                // Rebinds only when the balance differs from the stored value. Because of the
                // MIN_VALUE sentinel, a first balance of 120 always binds, and a second 120 is
                // then skipped.
                if (_model != null && _model.brandUIModel != null && model != null && model.intValue() != _model.brandUIModel.currentPoints) {
                    _model.brandUIModel.currentPoints = model;
                    _fragment.bindData(_model);
                }
            }

            @Override
            protected ActionBase onSyncData() {
                return new SyncEmployeeWalletAction();
            }
        };

        // The fragment supplies a brand code and a point amount, which go straight into
        // BuyGiftCardAction.
        _fragment.setRedeemAction((brandCode, points) -> {
            UIHelper.showProgress(this);
            _dataView.startExternalAction(new BuyGiftCardAction(brandCode, points), (models, error) -> {
                // Hiding the progress comes first, so every outcome of the callback removes it.
                UIHelper.hideProgress();

                // An unreachable-host error returns here and shows no snackbar.
                if (error instanceof UnknownHostException)
                    return;

                ApiErrorException exception = error instanceof ApiErrorException ? (ApiErrorException) error : null;

                if (error != null) {
                    // The server's errorMessage is shown as a warning only for an
                    // ApiErrorException with a non-empty message; every other error shows the
                    // generic redeem_error text. A null error shows nothing, because success is
                    // handled through obsRedeemResult.
                    if (exception == null || exception.model == null || StringHelper.isEmpty(exception.model.errorMessage)) {
                        SnackBarMessage.show(getString(R.string.redeem_error), SnackBarMessage.MessageType.Error);
                    } else
                        SnackBarMessage.showWarning(exception.model.errorMessage);
                }
            });
        });
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                _dataView,
                new SubscriptionInfo<RewardResponseModel>() {
                    @Override
                    protected Observable<RewardResponseModel> createDataSource() {
                        return StoreFactory.get(RewardBrandsStore.class).obsRedeemResult;
                    }

                    @Override
                    protected void onDataChanging(RewardResponseModel model) {
                        if (_model != null && model != null){
                            // Each non-null redeem result opens the order screen for a result,
                            // passing the brand held in the model.
                            GiftCardOrderActivity.startActivityForResult(RedeemGiftCardActivity.this, model, _model.brandUIModel.brand);
                        }
                    }
                },
        };
    }

    /**
     * Uses a plain startActivity, so the launcher gets no result from this screen.
     */
    public static void startActivity(Context context, RewardBrandUIModel rewardBrand) {
        Intent intent = new Intent(context, RedeemGiftCardActivity.class);
        intent.putExtra("$brand", rewardBrand);
        context.startActivity(intent);
    }
}
