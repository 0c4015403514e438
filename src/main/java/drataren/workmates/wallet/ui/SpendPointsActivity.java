/*
 * Shows the reward brands that points can be spent on as a list sorted by localized brand name,
 * plus an optional transfer-points entry. The brand list comes from a ListDataView that syncs once
 * and then follows RewardBrandSource. A second subscription keeps _isOnline in step with the
 * network state, and both click paths check that flag before opening a child screen. When a
 * transfer succeeds, its result data is passed back to whoever opened this screen.
 */
package drataren.workmates.wallet.ui;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.Collection;

import drataren.android.common.infrastructure.subscriptionInfo.ListDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.R;
import drataren.workmates.kotlin.setting.store.SettingHelper;
import drataren.workmates.kotlin.setting.store.SettingStore;
import drataren.workmates.notification.store.NotificationStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.RewardBrandUIModel;
import drataren.workmates.wallet.store.RewardBrandSource;
import drataren.workmates.wallet.store.action.SyncRewardBrandsAction;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;

public class SpendPointsActivity extends ProcessActivity {

    /**
     * Binds the brand list to the loading indicator, the RecyclerView and the adapter; it is built
     * in onCreateContentView and then returned from setupSubscribers.
     */
    private ListDataView<RewardBrandUIModel> _lstDataView;
    private View _viewTransferPoint;
    /**
     * Starts false and is set only by the network-state subscriber, so taps that come before its
     * first emission show the offline message.
     */
    private boolean _isOnline;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.spend_points_activity);

        Toolbar mToolbar = findViewById(R.id.toolbar);
        // The built-in toolbar title is blanked so that only the layout's own txtTitle text shows.
        mToolbar.setTitle("");
        TextView txtTitle = mToolbar.findViewById(R.id.txtTitle);
        txtTitle.setText(getString(R.string.spend_points));

        setSupportActionBar(mToolbar);

        _viewTransferPoint = findViewById(R.id.viewTransferPoint);

        View txtCancel = mToolbar.findViewById(R.id.txtCancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes with the slide-out pair, the reverse of the
                // slide_from_right/slide_to_left pair used when opening child screens.
                SpendPointsActivity.this.finish();
                SpendPointsActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });

        _viewTransferPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_isOnline) {
                    // The Action0 callback carries the slide-in transition, and the returned
                    // Observable delivers the child screen's result.
                    startActivityForResult(GiftPointsPeopleActivity.buildIntent(SpendPointsActivity.this, null, 0), new Action0() {
                        @Override
                        public void call() {
                            SpendPointsActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }).subscribe(new Action1<Instrumentation.ActivityResult>() {
                        @Override
                        public void call(Instrumentation.ActivityResult activityResult) {
                            if (activityResult.getResultCode() == RESULT_OK) {
                                // Passes the transfer screen's result intent on unchanged, so the
                                // caller can read what that screen put in it.
                                SpendPointsActivity.this.setResult(RESULT_OK, activityResult.getResultData());
                                SpendPointsActivity.this.finish();
                                SpendPointsActivity.this.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                            }
                        }
                    });
                } else {
                    NetworkMessageHelper.showOfflineMessage();
                }
            }
        });

        DetectChangesRecyclerAdapter<RewardBrandUIModel, RedeemBrandViewHolder> adapter =
            new DetectChangesRecyclerAdapter<RewardBrandUIModel, RedeemBrandViewHolder>() {

                // Orders rows alphabetically by brand name using the locale-aware comparison, not
                // raw string order.
                @Override
                protected int onSort(RewardBrandUIModel o1, RewardBrandUIModel o2) {
                    return LocalizeUtil.localeCompare(o1.brand.name, o2.brand.name);
                }

                @Override
                public RedeemBrandViewHolder onCreateViewHolder(ViewGroup parent, int TYPE) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gift_list_item, parent, false);

                    RedeemBrandViewHolder viewHolder = new RedeemBrandViewHolder(view);
                    // Every holder shares the _onItemClick field, which is set up at construction,
                    // before onCreateContentView runs.
                    viewHolder.setOnItemClickListener(_onItemClick);
                    return viewHolder;
                }
            };

        RecyclerView recyclerView = findViewById(R.id.giftList);
        // Spaces the rows 12 units apart, converted by UIHelper before the decoration is built.
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertPxToDp(recyclerView, 12)));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        final View emptyGiftView = findViewById(R.id.emptyGiftCardView);
        _lstDataView = new ListDataView<RewardBrandUIModel>((LoadingIndicator) findViewById(R.id.loadingIndicator), recyclerView, adapter) {
            RewardBrandSource _brandsSource = new RewardBrandSource();
            // Belongs to this ListDataView instance, so each new activity instance triggers one
            // fresh sync.
            boolean isFirstSync = true;

            @Override
            protected ActionBase onSyncData() {
                // Returns the sync action on the first call only. Every later call returns null,
                // so after that the list just follows the brand source.
                if (isFirstSync) {
                    isFirstSync = false;
                    return new SyncRewardBrandsAction();
                } else {
                    return null;
                }
            }

            @Override
            protected void onActionExecuted(ActionBase action, Throwable error) {
                // Only a successful brand sync hides the spinner and decides on the empty-state
                // card. After a failed sync both stay as they were.
                if (action instanceof SyncRewardBrandsAction && error == null) {
                    if (loadingIndicator != null) {
                        loadingIndicator.hideIndicator();
                    }

                    emptyGiftView.setVisibility(((SyncRewardBrandsAction) action).isEmptyResult() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            protected Observable<Collection<RewardBrandUIModel>> createDataSource() {
                return _brandsSource.rewardBrands();
            }
        };

        // The transfer entry is shown only when the org settings enable point transfers.
        UIHelper.setVisibility(_viewTransferPoint, SettingHelper.INSTANCE.isTransferPointEnabled(SettingStore.Companion.getInstance().getSettingModel()));

        NetworkMessageHelper.isShowOffline();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the screen, and the call still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Registers the brand list first and then the network-state subscriber that feeds
        // _isOnline.
        return new SubscriptionInfo[]{
            this._lstDataView,
            new SubscriptionInfo<Boolean>() {

                @Override
                protected Observable<Boolean> createDataSource() {
                    return StoreFactory.get(NotificationStore.class).networkState;
                }

                @Override
                protected void onDataChanging(Boolean data) {
                    _isOnline = data;
                }
            }
        };
    }

    /**
     * Carries no extras, because the screen loads everything it needs from the stores.
     */
    public static Intent buildIntent(Context context) {
        return new Intent(context, SpendPointsActivity.class);
    }

    private Action1<RewardBrandUIModel> _onItemClick = new Action1<RewardBrandUIModel>() {
        @Override
        public void call(RewardBrandUIModel item) {
            if (_isOnline) {
                // Opens the picker for the tapped brand. A successful pick finishes this screen
                // without setting a result of its own.
                startActivityForResult(RedeemPointsPickerActivity.buildIntent(SpendPointsActivity.this, item), new Action0() {
                    @Override
                    public void call() {
                        SpendPointsActivity.this.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                }).subscribe(new Action1<Instrumentation.ActivityResult>() {
                    @Override
                    public void call(Instrumentation.ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            finish();
                        }
                    }
                });
            } else {
                NetworkMessageHelper.showOfflineMessage();
            }
        }
    };
}
