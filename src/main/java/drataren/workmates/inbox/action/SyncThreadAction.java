/*
 * Syncs a page of threads for a filter from the server into ThreadStore state. backgroundExecutor
 * takes the store model, picks a start date, and fetches either a ThreadResult (reverse) or a bare
 * thread list (forward). applyChangeOnBackground drops threads pending local deletion and forces
 * the archived flag for threads pending archive or unarchive. It then refreshes or appends the
 * items under the filter's hash. UpdateLoadingAction is started with true when the fetch is built
 * and with false on a response or an error, and a reverse sync also updates the unread count.
 */
package drataren.workmates.inbox.action;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.actions.ReadyStateAsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.inbox.business.InboxApp;
import drataren.workmates.inbox.business.InboxHelper;
import drataren.workmates.inbox.model.ThreadFilter;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadResult;
import drataren.workmates.inbox.store.ThreadStore;

import rx.Observable;
import rx.Subscriber;

public class SyncThreadAction extends ReadyStateAsyncActionBase<ThreadStore.State, ThreadStore.Model, ThreadResult> {
    /**
     * Page size sent to the server, also used to decide whether more items remain.
     */
    private final int _pageSize = 20;
    private final ThreadFilter _threadFilter;
    private final boolean _isReverse;
    private final boolean _loadChanged;
    private final boolean _isFilter;

    //region Start
    public SyncThreadAction(ThreadFilter filter, boolean isReverse) {
        this(filter, isReverse, false);
    }

    public SyncThreadAction(ThreadFilter filter, boolean isReverse, boolean loadChanged) {
        super();

        _threadFilter = filter;
        _isReverse = isReverse;
        _loadChanged = loadChanged;
        // Cached once so the same value selects getLastDate and the store updates.
        _isFilter = filter.isFilter();
    }
    //endregion

    //region Standard Methods
    @Override
    protected StoreBase<ThreadStore.State> getStore() {
        return StoreFactory.get(ThreadStore.class);
    }

    @Override
    protected Observable<ThreadResult> backgroundExecutor(final ThreadStore.Model model) {
        // Loading is switched on when the Observable is built; applyChangeOnBackground and onError
        // switch it off.
        new UpdateLoadingAction(true).start();

        return Observable.create(new Observable.OnSubscribe<ThreadResult>() {
            @Override
            public void call(final Subscriber<? super ThreadResult> subscriber) {
                // A plain reverse sync starts with no date. Forward syncs, and reverse syncs with
                // loadChanged, start from the last date stored for this kind of filter.
                Date lastDate = (_isReverse && !_loadChanged) ? null :
                        model.getLastDate(_isFilter);
                ThreadResult response = null;

                if (_isReverse) {
                    ThreadResult result = new ThreadResult();
                    ThreadResult syncResult = InboxApp.get(
                            InboxApp.getThreadUrl(_threadFilter, _isReverse, lastDate, _pageSize),
                            ThreadResult.class,
                            result);

                    // If InboxApp.get hands back the same default object that was passed in, the
                    // reference comparison leaves response null.
                    if (syncResult != result) {
                        response = syncResult;
                    }
                } else {
                    ThreadResult result = new ThreadResult();

                    List<ThreadItem> defaultValue = new ArrayList<>();
                    // TypeToken keeps the ThreadItem element type of the generic List, which
                    // erasure would drop from a plain List class.
                    Type listType = new TypeToken<List<ThreadItem>>() {}.getType();
                    List<ThreadItem> syncResult = InboxApp.get(
                            InboxApp.getThreadUrl(_threadFilter, _isReverse, lastDate, _pageSize),
                            listType, defaultValue);

                    if (syncResult != defaultValue) {
                        // Forward results are wrapped in a fresh ThreadResult, so only threads is
                        // set and totalUnread keeps its default.
                        result.threads = syncResult;
                        response = result;
                    }
                }

                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    protected void applyChangeOnBackground(ThreadStore.State state, ThreadResult response) {
        // Cleared first so loading ends even when the response is null.
        new UpdateLoadingAction(false).start();

        if (response == null){
            return;
        }

        List<ThreadItem> updatedItems = new ArrayList<>();
        // The pending local delete, archive and unarchive ids are copied once and used for the
        // whole loop.
        List<Integer> deletedIds = state.getDeleteIds().toList();
        List<Integer> archivedIds = state.getArchiveIds().toList();
        List<Integer> unArchivedIds = state.getUnArchiveIds().toList();

        // Remove items from the local deleted list
        // Update items with the local archived list
        if (response.threads != null) {
            for (ThreadItem item : response.threads) {
                // The item is on the local deleted list, skip it
                if (deletedIds.contains(item.id)) {
                    continue;
                }

                // The item is on the local archived list.
                // All items from this list will stay in the archived folder
                if (archivedIds.contains(item.id)) {
                    item.archived = true;
                }

                // The item is on the local un-archived list.
                // All items from this list will stay in the inbox folder
                if (unArchivedIds.contains(item.id)) {
                    // Checked after the archived list, so an id on both lists ends up unarchived.
                    item.archived = false;
                }

                InboxHelper.updateMessageInfo(item != null ?
                        item.lastMessage : null);
                updatedItems.add(item);
            }
        }

        // A reverse or changed-items sync replaces the items for this filter key; a plain forward
        // sync appends the page.
        if (_loadChanged || _isReverse) {
            state.refreshItems(updatedItems, _threadFilter.hashCode(), _isFilter);
        } else {
            state.addItems(updatedItems, _threadFilter.hashCode(), _isFilter);
        }

        // Skipped only when the sync is both reverse and loadChanged. hasMore counts what the
        // server sent, before deleted items were dropped: 20 threads give true, 13 give false.
        if ((!_isReverse || !_loadChanged) &&
                response.threads != null) {
            boolean hasMore = response.threads.size() == _pageSize;
            state.updateHasMoreItem(hasMore);
        }

        if (_isReverse) {
            // Only the reverse path parses totalUnread from the server.
            new UpdateUnReadAction(response.totalUnread).start();
        }
    }

    @Override
    protected ErrorDecision onError(Throwable error, int retryCounter) {
        // Ends the loading state before the base class decides what to do with the error.
        new UpdateLoadingAction(false).start();
        return super.onError(error, retryCounter);
    }
    //endregion

    //region Public Methods
    public int getFilterKey() {
        // The same key is passed to refreshItems and addItems, so callers can match this action to
        // its filter's items.
        return _threadFilter.hashCode();
    }
    //endregion
}
