/*
 * Keeps the notification list, the paging flag and the unseen count in an inner State whose
 * mutators push each new value into BehaviorSubjects, so a new subscriber gets the latest value at
 * once. The list is re-sorted newest first by createdOn before each publish and is handed out as
 * an unmodifiable view. Mutators set _hasChange, which hasChanged reports and clears. onSave and
 * onInitState share a three-slot array layout: list, hasMoreItems, unseenCount. Dispatching uses a
 * CancelExecutingRule for SyncLatestInAppNotificationListAction.
 */
package drataren.workmates.InAppNotification.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import drataren.android.redux.rules.CancelExecutingRule;
import drataren.android.redux.rules.Rule;
import drataren.android.redux.stores.FileStoreBase;
import drataren.workmates.InAppNotification.store.actions.SyncLatestInAppNotificationListAction;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.social.models.Notification;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

/**
 * The signed-in user's in-app notifications, newest first, with the unseen count and paging
 * state; saved to a file.
 */
public class InAppNotificationStore extends FileStoreBase<InAppNotificationStore.State> {
    /**
     * Set when newer notifications were put on top, so the list scrolls back to them once.
     */
    public static boolean isPrepend;

    /**
     * This subject has no initial value, so notificationChanged emits nothing until onInitState or
     * a mutator publishes a list. The same holds for isEmptyChanged.
     */
    private final BehaviorSubject<List<Notification>> _notificationSource = BehaviorSubject.create();
    public final Observable<List<Notification>> notificationChanged = _notificationSource.asObservable();

    /**
     * The initial values of this subject and of the loading and has-more subjects (0, false, true)
     * match the State defaults.
     */
    private final BehaviorSubject<Integer> _unSeenSource = BehaviorSubject.create(0);
    public final Observable<Integer> unSeenChanged = _unSeenSource.asObservable();

    private final BehaviorSubject<Boolean> _loadingSource = BehaviorSubject.create(false);
    public final Observable<Boolean> obsLoading = _loadingSource.asObservable();

    private final BehaviorSubject<Boolean> _isEmptySource = BehaviorSubject.create();
    public final Observable<Boolean> isEmptyChanged = _isEmptySource.asObservable();

    private final BehaviorSubject<Boolean> _hasMoreItemSource = BehaviorSubject.create(true);

    /**
     * Dirty flag, set by every State mutator except updateLoading and read and cleared by
     * hasChanged.
     */
    private boolean _hasChange;

    /**
     * Each call returns a new wrapper, but all of them sit over the same subject.
     */
    public Observable<Boolean> hashMoreItemChanged() {
        return _hasMoreItemSource.asObservable();
    }

    /**
     * State is an inner class, so each State writes into its enclosing store's subjects and dirty
     * flag.
     */
    public class State {
        protected List<Notification> notifications = new ArrayList<>();
        protected boolean hasMoreItems = true;
        protected int unseenCount;

        /**
         * Merges a page into the list: a notification already held is replaced, the rest added.
         */
        public void addNotifications(List<Notification> items, boolean prepend) {
            // A null page changes nothing: there is no publish and no dirty flag.
            if (items == null)
                return;

            // The merge works on a copy, so the notifications field keeps its old contents until
            // _setList swaps the reference.
            List<Notification> result = new ArrayList<>(notifications);
            for (Notification item : items) {
                // indexOf relies on Notification.equals. A match keeps its position and takes the
                // new object. Prepended items go to index 0 one by one, so page [n3, n2] on [n1]
                // gives [n2, n3, n1] before _setList re-sorts by date.
                int index = result.indexOf(item);
                if (index >= 0)
                    result.set(index, item);
                else if (prepend)
                    result.add(0, item);
                else
                    result.add(item);
            }
            // The flag is static and shared by every store. This code only ever sets it; a later
            // merge without prepend does not clear it.
            isPrepend = isPrepend || prepend;
            _setList(result);
        }

        public void setNotifications(List<Notification> items) {
            // The caller's list is copied, so the sort in _setList never touches it. A null list
            // becomes empty and publishes isEmpty true.
            _setList(items == null ? new ArrayList<Notification>() : new ArrayList<>(items));
        }

        public void setHasMoreItems(boolean hasMoreItems) {
            this.hasMoreItems = hasMoreItems;
            _hasMoreItemSource.onNext(hasMoreItems);
            _hasChange = true;
        }

        /**
         * Loading is only published. It is neither stored in State nor marked dirty, so it is not
         * saved.
         */
        public void updateLoading(boolean isLoading) {
            _loadingSource.onNext(isLoading);
        }

        public void updateUnseenCount(int count) {
            unseenCount = count;
            _unSeenSource.onNext(count);
            _hasChange = true;
        }

        /**
         * Read flags are changed in place on the same Notification objects that earlier published
         * lists hold. A new copy is then republished so subscribers see a new list instance. An
         * unknown id still republishes and marks the store dirty.
         */
        public void markRead(String notificationId) {
            for (Notification item : notifications) {
                if (StringHelper.equals(item.getId(), notificationId))
                    item.isRead = true;
            }
            _setList(new ArrayList<>(notifications));
        }

        public void markAllRead() {
            for (Notification item : notifications)
                item.isRead = true;
            _setList(new ArrayList<>(notifications));
        }

        private void _setList(List<Notification> items) {
            // b.compareTo(a) gives newest first, e.g. dates 1, 3, 2 sort to 3, 2, 1. A null
            // createdOn compares equal to every item. Collections.sort is stable, so items that
            // compare equal keep their order.
            Collections.sort(items, (a, b) -> {
                Date da = a.createdOn, db = b.createdOn;
                return da == null || db == null ? 0 : db.compareTo(da);
            });
            notifications = items;
            // Subscribers get a read-only view of the same list the State now holds.
            _notificationSource.onNext(Collections.unmodifiableList(items));
            _isEmptySource.onNext(items.isEmpty());
            _hasChange = true;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onInitState(Object savedData, Action0 onReady) {
        state = new State();
        // savedData is expected to be the array built by onSave. Anything else, including null,
        // yields the defaults.
        Object[] data = savedData instanceof Object[] ? (Object[]) savedData : new Object[0];
        if (data.length > 0 && data[0] instanceof List)
            state.notifications = (List<Notification>) data[0];
        // A missing or mistyped slot falls back to the State default: hasMoreItems true,
        // unseenCount 0.
        state.hasMoreItems = data.length > 1 && data[1] instanceof Boolean ? (Boolean) data[1] : true;
        state.unseenCount = data.length > 2 && data[2] instanceof Integer ? (Integer) data[2] : 0;

        // Values are pushed straight to the subjects, bypassing _setList, so loading does not set
        // _hasChange.
        _notificationSource.onNext(Collections.unmodifiableList(state.notifications));
        _isEmptySource.onNext(state.notifications.isEmpty());
        _hasMoreItemSource.onNext(state.hasMoreItems);
        _unSeenSource.onNext(state.unseenCount);

        // onReady is called only after every subject has been seeded.
        onReady.call();
    }

    @Override
    protected Object onSave() {
        // The layout must match onInitState: [0] a copied ArrayList of notifications, [1]
        // hasMoreItems, [2] unseenCount.
        return new Object[]{new ArrayList<>(state.notifications), state.hasMoreItems, state.unseenCount};
    }

    @Override
    protected boolean hasChanged(Date lastChanged) {
        // Reading the flag clears it, so a second call without a new change returns false.
        // lastChanged is ignored.
        boolean changed = _hasChange;
        _hasChange = false;
        return changed;
    }

    @Override
    protected Rule[] createDispatchingRules() {
        return new Rule[]{new CancelExecutingRule(SyncLatestInAppNotificationListAction.class)};
    }
}
