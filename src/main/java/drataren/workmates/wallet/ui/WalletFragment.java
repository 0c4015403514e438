/*
 * Builds the wallet tab: a collapsing header with the balance, a spend button that is enabled only
 * when the balance is positive, and a paged transaction list. Each list row pairs a transaction
 * from WalletStore with the employee found in the org people map, and the two streams are combined
 * as either one changes. Older pages are requested with the oldest loaded timestamp as a cursor. A
 * footer spinner follows the store's has-more flag. The spend button opens SpendPointsActivity and
 * shows any message it returns in a snackbar.
 */
package drataren.workmates.wallet.ui;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.PagingDataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.home.ui.HomeFragment;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.MoreItem;
import drataren.workmates.shared.ui.LoadingIndicator;
import drataren.workmates.shared.ui.MoreItemsDataView;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.NetworkMessageHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.model.WalletTransactionUIModel;
import drataren.workmates.wallet.store.WalletStore;
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction;
import drataren.workmates.wallet.store.action.SyncNextWalletTransactionAction;
import drataren.workmates.wallet.store.action.SyncWalletTransactionAction;

import rx.Observable;
import rx.functions.Action1;

/**
 * Home-tab version of the wallet: the balance, a spend points button and the transaction list,
 * under the same collapsing toolbar as WalletActivity.
 */
public class WalletFragment extends HomeFragment {
    private TextView _txtNumberPoints;
    private TextView _txtTextPoints;
    private ViewGroup _viewSpendPointContainer;
    private Button _btnSpendPoints;
    private final int PAGE_SIZE = 20;
    private PagingDataView<WalletTransactionUIModel> _listDataView;
    private MoreItemsDataView<MoreItem> _hasMoreTransactionsView;
    private CollapsingToolbarLayout _collapsingToolbarLayout;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wallet_home_fragment, container, false);
        // Lets this fragment take part in the host activity's options menu for the toolbar set up
        // below.
        setHasOptionsMenu(true);

        //region initial view
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle((AppCompatActivity) getActivity(), mToolbar, "", true);

        this._collapsingToolbarLayout = view.findViewById(R.id.viewCollapsingToolbar);
        this._collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        this._collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.wallet_background));
        this._collapsingToolbarLayout.setScrimAnimationDuration(400);

        AppBarLayout appBarLayout = view.findViewById(R.id.viewAppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // The title shows "Wallet" only when scroll range plus offset is 0, meaning the
                // bar is fully collapsed. For example, with a range of 240 an offset of -240 gives
                // the title and -100 gives a blank space.
                _collapsingToolbarLayout.setTitle(appBarLayout.getTotalScrollRange() + offset == 0 ? "Wallet" : " ");
            }
        });

        this._txtTextPoints = view.findViewById(R.id.txtTextPoints);
        this._txtNumberPoints = view.findViewById(R.id.txtNumberPoints);
        this._viewSpendPointContainer = view.findViewById(R.id.viewSpendPointContainer);
        this._btnSpendPoints = view.findViewById(R.id.btnSpendPoints);
        this._btnSpendPoints.setOnClickListener(_onSpendPointClickListener);
        //endregion

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        this._listDataView = new PagingDataView<WalletTransactionUIModel>(recyclerView, new WalletTransactionAdapter()) {
            @Override
            protected ActionBase onSyncData() {
                // The first sync loads the latest page of transactions.
                return new SyncWalletTransactionAction();
            }

            @Override
            protected ActionBase onNextAction() {
                // The rows run newest first, so the last one is the oldest loaded.
                return new SyncNextWalletTransactionAction(adapter.getItem(getDataCount() - 1).transaction.updatedOn);
            }

            @Override
            protected ActionBase onPreviousAction() {
                // Returning null turns off loading of newer pages, so only the first sync and
                // older pages bring in transactions.
                return null;
            }

            @Override
            protected Observable<Collection<WalletTransactionUIModel>> createDataSource() {
                // combineLatest emits only once both streams have produced a value, and then again
                // whenever either one changes. A people-map update therefore rebuilds every row
                // with fresh employee data.
                return Observable.combineLatest(StoreFactory.get(WalletStore.class).transactionSource, PeopleHelper.obsOrgPeople(),
                        (ImmutableSet<WalletTransaction> transactions, Map<String, People> people) -> {
                            List<WalletTransactionUIModel> items = new ArrayList<>();
                            for (WalletTransaction transaction : transactions)
                                items.add(new WalletTransactionUIModel(transaction, PeopleHelper.getPeople(people, transaction.employeeId)));
                            return items;
                        });
            }
        };

        View footerView = inflater.inflate(R.layout.social_list_footer_view, recyclerView, false);
        // The footer is added to the list and also given to the has-more view below, so both refer
        // to the same inflated footer view.
        this._listDataView.footer(footerView);

        this._hasMoreTransactionsView = new MoreItemsDataView<MoreItem>(footerView) {
            private LoadingIndicator _indicator;

            @Override
            protected void onInitialize(View view) {
                // The indicator is looked up inside the footer view passed to this view's
                // constructor.
                _indicator = view.findViewById(R.id.indLoadOldPost);
            }

            @Override
            protected Observable<MoreItem> createDataSource() {
                return StoreFactory.get(WalletStore.class).hasMoreItemChanged();
            }

            @Override
            protected void onDataChanging(MoreItem data) {
                // The footer spins while older transactions are left to load.
                _indicator.showOrHideIndicator(data.hasMore);
            }
        };

        return view;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The balance view comes first, then the transaction list, then the footer flag, and all
        // three are handed to the HomeFragment machinery together.
        return new SubscriptionInfo[]{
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
                    // The balance is unboxed here, so the value is used as an int.
                    _txtNumberPoints.setText(String.valueOf(points));
                    _txtTextPoints.setText(points == 1 ? "POINT" : "POINTS");
                    // A balance of 0 or less disables both the container and the button and fades
                    // them to half opacity. For example, 0 gives a disabled button at 0.5 alpha
                    // and the label "0 POINTS", while 1 gives an enabled button and the label
                    // "POINT".
                    _viewSpendPointContainer.setEnabled(points > 0);
                    _viewSpendPointContainer.setAlpha(points > 0 ? 1 : 0.5f);
                    _btnSpendPoints.setEnabled(points > 0);
                    _btnSpendPoints.setAlpha(points > 0 ? 1 : 0.5f);
                }
            },
            this._listDataView,
            this._hasMoreTransactionsView
        };
    }

    private View.OnClickListener _onSpendPointClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Checks the network helper at tap time instead of keeping its own online flag as
            // SpendPointsActivity does.
            if (NetworkMessageHelper.isOffline()) {
                NetworkMessageHelper.showOfflineMessage();
            } else {
                startActivityForResult(SpendPointsActivity.buildIntent(getActivity())).subscribe(new Action1<Instrumentation.ActivityResult>() {
                    @Override
                    public void call(Instrumentation.ActivityResult result) {
                        // A snackbar appears only for RESULT_OK with data attached.
                        // SpendPointsActivity provides that data only after a successful transfer,
                        // passing on the transfer screen's intent.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            if (result.getResultData() != null) {
                                // Reads the "result" extra as a Serializable and casts it to
                                // String for the snackbar text.
                                String message = (String) result.getResultData().getSerializableExtra("result");
                                SnackBarMessage.show(getActivity(), message, SnackBarMessage.MessageType.Notification);
                            }
                        }
                    }
                });
            }
        }
    };
}
