/*
 * Hosts a RedeemGiftCardSliderFragment for the one brand passed as "$brand" and keeps that brand's
 * current points in step with the wallet store's balance through a DataView. When the fragment
 * asks to redeem, a BuyGiftCardAction runs behind a progress indicator, and errors are turned into
 * snackbars. A redeem result from RewardBrandsStore opens GiftCardOrderActivity for a result.
 * Unlike the non-slider screen, this one is started for a result with request code 900, and it
 * passes RESULT_OK back to its launcher when a child returns RESULT_OK.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.UnknownHostException;

import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.wallet.ui.RedeemGiftCardSliderFragment;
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

public class RedeemGiftCardSliderActivity extends ProcessActivity {
    private RedeemGiftCardSliderFragment _fragment;

    private DataView<Integer> _dataView;

    private RedeemPointsUIModel _model;

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        // Any child result of RESULT_OK is forwarded as this activity's own RESULT_OK before it
        // finishes, whatever the request code.
        lifeCycle.addOnActivityResult((requestCode, resultCode, intent) -> {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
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
            // If "$brand" is missing, _model stays null and the wallet and redeem callbacks below
            // skip their model work.
            _model = new RedeemPointsUIModel(rewardBrand);
            // Sentinel so the first wallet value always binds the fragment
            _model.brandUIModel.currentPoints = Integer.MIN_VALUE;
        }

        _fragment = new RedeemGiftCardSliderFragment();
        _fragment.setCloseFragmentAction(() -> {
            this.finish();
        });

        // Attached before any data exists; the fragment gets content only when the wallet
        // subscription calls bindData.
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
                // Rebinds only when the balance differs from the stored value. After the MIN_VALUE
                // sentinel, a first balance of 80 binds, a repeated 80 is ignored, and a later 60
                // rebinds.
                if (_model != null && _model.brandUIModel != null && model != null && model.intValue() != _model.brandUIModel.currentPoints) {
                    _model.brandUIModel.currentPoints = model;
                    _fragment.bindData(_model);
                }
            }

            @Override
            protected ActionBase onSyncData() {
                // Gives this DataView the wallet sync action as its sync step.
                return new SyncEmployeeWalletAction();
            }
        };

        // The brand code and point amount from the fragment go unchanged into BuyGiftCardAction.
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
                    // The generic redeem_error text is used unless the error is an
                    // ApiErrorException with a model and a non-empty errorMessage, in which case
                    // that message is shown as a warning. A null error shows nothing here.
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
                            // Each non-null redeem result opens the order screen for a result; its
                            // RESULT_OK then reaches the handler in attachedLifeCycle.
                            GiftCardOrderActivity.startActivityForResult(RedeemGiftCardSliderActivity.this, model, _model.brandUIModel.brand);
                        }
                    }
                },
        };
    }

    public static void startActivity(Activity activity, RewardBrandUIModel rewardBrand) {
        Intent intent = new Intent(activity, RedeemGiftCardSliderActivity.class);
        intent.putExtra("$brand", rewardBrand);
        // Started for a result with request code 900, so the launcher gets the RESULT_OK that
        // attachedLifeCycle sets.
        activity.startActivityForResult(intent, 900);
    }
}
