/*
 * Keeps the wallet's points balance, transaction list and transaction details, persists them
 * through FileStoreBase and publishes every change on Rx streams. Actions change data only through
 * the inner State methods, and each of them pushes the new value to its subject so subscribers see
 * it at once. On startup, onInitState rebuilds State from the array that onSave wrote and then
 * emits all three values. The hasMoreItemChanged stream combines a snapshot of the current state
 * with later paging updates.
 */
package drataren.workmates.wallet.store;

import java.util.Collection;
import java.util.Date;

import drataren.android.redux.rules.CancelDispatchingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.helper.CollectionHelper;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.model.MoreItem;
import drataren.workmates.wallet.model.WalletTransaction;
import drataren.workmates.wallet.model.WalletTransactionDetail;
import drataren.workmates.wallet.store.action.SyncNextWalletTransactionAction;
import drataren.workmates.wallet.store.action.SyncPreviousWalletTransactionAction;
import drataren.workmates.wallet.store.action.SyncWalletTransactionAction;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class WalletStore extends FileStoreBase<WalletStore.State> {
    /**
     * BehaviorSubject replays the latest value, so a screen that subscribes late still gets the
     * current points.
     */
    private BehaviorSubject<Integer> _walletPointSource = BehaviorSubject.create();
    public final Observable<Integer> walletPointSource = _walletPointSource.asObservable();

    private BehaviorSubject<ImmutableSet<WalletTransaction>> _transactionSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<WalletTransaction>> transactionSource = _transactionSource.asObservable();

    private BehaviorSubject<ImmutableSet<WalletTransactionDetail>> _transactionDetailSource = BehaviorSubject.create();
    public final Observable<ImmutableSet<WalletTransactionDetail>> transactionDetailSource = _transactionDetailSource.asObservable();

    /**
     * Carries the transfer result code passed to updateTransferResponse. It is not part of onSave,
     * so it does not survive a restart.
     */
    private BehaviorSubject<Integer> _transferResponse = BehaviorSubject.create();
    public final Observable<Integer> transferResponse = _transferResponse.asObservable();


    @Override
    protected void onInitState(Object savedState, Action0 onReady) {
        state = new State();

        // Anything other than an Object[], including null on first run, becomes an empty array,
        // which leaves all defaults in place.
        Object[] states = savedState instanceof Object[] ? ((Object[]) savedState) : new Object[0];
        // The index layout must match onSave: 0 holds the points, 1 the transactions and 2 the
        // details. The points are read back through toString, so the saved Integer 250 becomes
        // "250" and then 250 again.
        state.currentPoints = states.length > 0 ? Integer.parseInt(states[0].toString()) : 0;
        state.transactions = states.length > 1 && states[1] instanceof ImmutableSet ? (ImmutableSet<WalletTransaction>) states[1] : state.transactions;
        state.transactionDetails = states.length > 2 && states[2] instanceof ImmutableSet ? (ImmutableSet<WalletTransactionDetail>) states[2] : state.transactionDetails;

        // onReady runs before the first emissions, so anything that waits for readiness is already
        // in place when the restored values arrive.
        onReady.call();
        _walletPointSource.onNext(state.currentPoints);
        _transactionSource.onNext(state.transactions);
        _transactionDetailSource.onNext(state.transactionDetails);
    }

    @Override
    protected Object onSave() {
        // The order of this array is the contract that onInitState reads by index.
        return new Object[]{state.currentPoints, state.transactions, state.transactionDetails};
    }

    @Override
    protected boolean hasChanged(Date time) {
        // The two sets and the last points update are checked, so a points-only change is reported.
        return (state.pointsChangedAt != null && !state.pointsChangedAt.before(time)) ||
                state.transactions.hasChanged(time) ||
                state.transactionDetails.hasChanged(time);
    }

    /**
     * One rule is registered for each of the three transaction sync actions, so all of them are
     * subject to cancellation in dispatch.
     */
    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{
                new CancelDispatchingRule(SyncPreviousWalletTransactionAction.class),
                new CancelDispatchingRule(SyncNextWalletTransactionAction.class),
                new CancelDispatchingRule(SyncWalletTransactionAction.class)};
    }

    public class State {
        protected int currentPoints;
        protected Date pointsChangedAt;
        protected boolean hasMoreTransactions = true;
        protected ImmutableSet<WalletTransaction> transactions = new ImmutableSet<>(new WalletTransaction[0]);
        protected ImmutableSet<WalletTransactionDetail> transactionDetails = new ImmutableSet<>(new WalletTransactionDetail[0]);

        /**
         * The timestamp is set first so hasChanged reports this update, and then the new value is
         * stored and emitted in a single step.
         */
        public void updateCurrentPoint(int currentPoints) {
            pointsChangedAt = new Date();
            _walletPointSource.onNext(this.currentPoints = currentPoints);
        }

        /**
         * An empty or null batch is ignored. Otherwise, items are merged into the set, so an
         * existing transaction is updated rather than duplicated.
         */
        public void addTransactions(Collection<WalletTransaction> items) {
            if (CollectionHelper.isEmpty(items)) return;

            transactions = transactions.addOrUpdate(items);
            _transactionSource.onNext(transactions);
        }

        /**
         * This replaces the whole list, but an empty batch leaves the old list in place instead of
         * clearing it.
         */
        public void refreshTransactions(Collection<WalletTransaction> items) {
            if (CollectionHelper.isEmpty(items)) return;

            transactions = new ImmutableSet<>(items);
            _transactionSource.onNext(transactions);
        }

        public void updateTransactionDetail(WalletTransactionDetail item) {
            if (item == null) return;

            transactionDetails = transactionDetails.addOrUpdate(item);
            _transactionDetailSource.onNext(transactionDetails);
        }

        public void setHasMoreTransactions(boolean hasMoreTransactions) {
            // The emitted item pairs the current transaction count with the new flag. For example,
            // 20 loaded with no more gives MoreItem(20, false).
            _hasMoreTransactionsSource.onNext(new MoreItem(transactions.size(), this.hasMoreTransactions = hasMoreTransactions));
        }

        public void updateTransferResponse(int response) {
            _transferResponse.onNext(response);
        }
    }

    /**
     * A PublishSubject does not replay, so hasMoreItemChanged sends a snapshot first for new
     * subscribers.
     */
    private PublishSubject<MoreItem> _hasMoreTransactionsSource = PublishSubject.create();
    public Observable<MoreItem> hasMoreItemChanged(){

        // Each readiness emission starts a stream that first sends the current count and flag,
        // then forwards every later setHasMoreTransactions update to the same subscriber.
        return obsReady.flatMap(new Func1<Boolean, Observable<MoreItem>>() {
            @Override
            public Observable<MoreItem> call(Boolean ready) {
                return Observable.create(new Observable.OnSubscribe<MoreItem>() {
                    @Override
                    public void call(Subscriber<? super MoreItem> subscriber) {
                        subscriber.onNext(new MoreItem(state.transactions.size(), state.hasMoreTransactions));
                        _hasMoreTransactionsSource.subscribe(subscriber);
                    }
                });
            }
        });
    }
}
