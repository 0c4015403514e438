/*
 * Holds the inbox thread list, search results, unread count, paging flag and pending mute, archive
 * and delete ids, and pushes each change to subscribers through RxJava subjects. onInitState
 * rebuilds a Model from a positional Object array whose slot order must match the one onSave
 * writes. After that, callers change data only through State methods, which update the Model and
 * then emit the same ThreadState object on obsThread or the matching scalar on the other streams.
 * ThreadItem objects are edited in place, so the main list and search results can share an
 * instance.
 */
package drataren.workmates.inbox.store;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import drataren.android.redux.stores.FileStoreBase;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.inbox.action.ArchiveThreadAction;
import drataren.workmates.inbox.action.DeleteThreadAction;
import drataren.workmates.inbox.action.LoadThreadAction;
import drataren.workmates.inbox.action.RenameThreadAction;
import drataren.workmates.inbox.action.SyncThreadAction;
import drataren.workmates.inbox.model.Member;
import drataren.workmates.inbox.model.ThreadItem;
import drataren.workmates.inbox.model.ThreadState;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;

import rx.Observable;
import rx.functions.Action0;
import rx.subjects.BehaviorSubject;

@SuppressWarnings("unused")
public class ThreadStore extends FileStoreBase<ThreadStore.State> {
	/**
	 * Read-only views of the subjects below, so subscribers can observe but not push values.
	 */
	public final Observable<ThreadState> obsThread;
	public final Observable<Integer> obsUnread;
	public final Observable<Boolean> moreItem;
	public final Observable<Boolean> obsLoading;

	/**
	 * BehaviorSubjects replay their latest value, so a subscriber that arrives late still gets the
	 * current thread state, count or flag.
	 */
	private BehaviorSubject<ThreadState> _threadSource;
	private BehaviorSubject<Integer> _unreadSource;
	private BehaviorSubject<Boolean> _moreItemSource;
	private BehaviorSubject<Boolean> _loadingSource;

	public ThreadStore() {
		_threadSource = BehaviorSubject.create();
		_unreadSource = BehaviorSubject.create();
		_moreItemSource = BehaviorSubject.create();
		_loadingSource = BehaviorSubject.create();

		obsThread = _threadSource.asObservable();
		obsUnread = _unreadSource.asObservable();
		moreItem = _moreItemSource.asObservable();
		obsLoading = _loadingSource.asObservable();
	}

	@Override
	protected void onInitState(Object loadedState, Action0 onComplete) {
		Model model = new Model();

		// A null or non-array loaded state becomes an empty array, so every slot check below fails
		// and the Model keeps its defaults.
		Object[] states = (loadedState instanceof Object[]) ? (Object[]) loadedState : new Object[0];

		//get state
		model.state.mainItems = states.length > 0 && states[0] instanceof ImmutableSet ? (ImmutableSet<ThreadItem>) states[0] : model.state.mainItems;
		// Each slot is read only if it exists and holds the expected type. For example, an array
		// of length 4 still restores slots 0 to 3 and leaves the mute sets at their empty
		// defaults.
		model.deleteIds = states.length > 1 && states[1] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[1] : model.deleteIds;
		model.archiveIds = states.length > 2 && states[2] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[2] : model.archiveIds;
		model.unarchiveIds = states.length > 3 && states[3] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[3] : model.unarchiveIds;

		//init history
		if (states.length > 4 && states[4] instanceof java.util.List) {
			// Slot 4 holds the dispatcher's saved actions rather than Model data, and it is handed
			// back to the dispatcher to resume them.
			dispatcher.resume((java.util.Collection) states[4]);
		}

		model.muteIds = states.length > 5 && states[5] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[5] : model.muteIds;
		model.unmuteIds = states.length > 6 && states[6] instanceof ImmutableSet ? (ImmutableSet<Integer>) states[6] : model.unmuteIds;

		// The state is assigned before onComplete runs, so code triggered by completion already
		// sees the restored Model.
		state = new State(model);
		onComplete.call();

		//update data
		_threadSource.onNext(model.state);
		_unreadSource.onNext(model.unreadCount);
		_moreItemSource.onNext(model.state.hasMoreItems);
	}

	@Override
	protected Object onSave() {
		// Slot order must stay in step with the indexes read in onInitState: 0 main items, 1 to 3
		// delete, archive and unarchive ids, 4 saved actions, 5 and 6 mute and unmute ids.
		return new Object[]{ state.model().state.mainItems
				, state.model().deleteIds
				, state.model().archiveIds
				, state.model().unarchiveIds
				, dispatcher.getSerializableActions()
				, state.model().muteIds
				, state.model().unmuteIds
		};
	}

	@SuppressWarnings("RedundantIfStatement")
	@Override
	protected boolean hasChanged(Date fromDate) {
		// Only the main item set's own change check counts, so edits limited to the id sets or the
		// search results do not make this return true.
		if (state.model().state.mainItems.hasChanged(fromDate)) return true;

		return false;
	}

	@Override
	protected drataren.android.redux.rules.Rule[] createDispatchingRules() {
		return new drataren.android.redux.rules.Rule[]{
				  new drataren.android.redux.rules.SequenceRule(RenameThreadAction.class)
				, new drataren.android.redux.rules.SequenceRule(SyncThreadAction.class, LoadThreadAction.class)
				, new drataren.android.redux.rules.SequenceRule(SyncThreadAction.class, ArchiveThreadAction.class)
				, new drataren.android.redux.rules.SequenceRule(SyncThreadAction.class, ArchiveThreadAction.class)
				, new drataren.android.redux.rules.SequenceRule(SyncThreadAction.class, DeleteThreadAction.class)
		};
	}

	//-------------------------------------------------------------------------------------
	// Action methods
	//-------------------------------------------------------------------------------------

	public class Model {
		/**
		 * Set only through updateUnreadCount.
		 */
		protected int unreadCount = 0;

		protected ThreadState state = new ThreadState();

		protected ImmutableSet<Integer> deleteIds = new ImmutableSet<>(new Integer[0]);

		protected ImmutableSet<Integer> archiveIds = new ImmutableSet<>(new Integer[0]);
		
		/**
		 * An id is removed from archiveIds when it is added here, and the reverse, so one thread
		 * is never in both sets at once. muteIds and unmuteIds follow the same rule.
		 */
		protected ImmutableSet<Integer> unarchiveIds = new ImmutableSet<>(new Integer[0]);

		protected ImmutableSet<Integer> muteIds = new ImmutableSet<>(new Integer[0]);

		protected ImmutableSet<Integer> unmuteIds = new ImmutableSet<>(new Integer[0]);

		/**
		 * Holds items added with keep=true until the next non-search refresh merges them back in.
		 * It is transient and is not written by onSave, so it does not survive a reload.
		 */
		protected transient ImmutableSet<ThreadItem> keepItems = new ImmutableSet<>(new ThreadItem[0]);

		public Date getLastDate(boolean isSearch) {
			// Selects the paging date for the main list or for the search, which _findLastDate
			// keeps separately.
			return !isSearch ? state.lastDate : state.lastSearchDate;
		}

		public ThreadItem getSearchItem(int threadId) {
			// Linear scan of the search results that returns the first item with a matching id, or
			// null.
			for (ThreadItem inboxItem : state.filterItems) {
				if (inboxItem.getId() == threadId) {
					return inboxItem;
				}
			}

			return null;
		}

		public ThreadItem getThreadItem(int threadId) {
			for (ThreadItem inboxItem : state.mainItems) {
				if (inboxItem.getId() == threadId) {
					return inboxItem;
				}
			}

			return null;
		}
	}

	/**
	 * Every mutator assigns the result of ImmutableSet operations back to the Model field and then
	 * emits model.state, so subscribers always receive the same ThreadState instance.
	 */
	public class State extends drataren.android.redux.actions.ReadyState<Model> {

		public State(Model model) {
			super(model);
		}

		//-----------------------------------------------------------------------
		// Item
		//-----------------------------------------------------------------------
		public void addItem(ThreadItem item, boolean keep) {
			if (item == null) return;

			// addOrUpdate replaces an item with the same id instead of adding a duplicate.
			model.state.mainItems = model.state.mainItems.addOrUpdate(item);

			_threadSource.onNext(model.state);

			//keep new item
			if (keep) {
				model.keepItems = model.keepItems.addOrUpdate(item);
			}
		}

		public void updateItem(ThreadItem item) {
			if (item == null) return;

			model.state.mainItems = model.state.mainItems.addOrUpdate(item);
			// Unlike addItem, this also updates the search results, adding the item there if it is
			// absent.
			model.state.filterItems = model.state.filterItems.addOrUpdate(item);

			_threadSource.onNext(model.state);
		}

		public void removeItem(int id) {
			// A placeholder holding only the id is built, so removal depends on ImmutableSet
			// matching items by id.
			ThreadItem item = new ThreadItem();
			item.setId(id);

			//track the deleted id
			model.deleteIds = model.deleteIds.addOrUpdate(id);

			model.state.mainItems = model.state.mainItems.remove(item);
			model.state.filterItems = model.state.filterItems.remove(item);

			_threadSource.onNext(model.state);
		}

		public void updateMute(int threadId, boolean isMute) {
			boolean hasChanged = false;
			// The search and main lists are both patched because the same thread can appear in
			// either one.
			ThreadItem searchItem = model.getSearchItem(threadId);

			if (searchItem != null) {
				searchItem.muted = isMute;
				searchItem.lastChanged = new Date();
				hasChanged = true;
			}

			ThreadItem inboxItem = model.getThreadItem(threadId);

			if (inboxItem != null) {
				inboxItem.muted = isMute;
				inboxItem.lastChanged = new Date();
				hasChanged = true;
			}

			// The id sets are updated even when neither list holds the thread, so the mute change
			// is still recorded.
			if (isMute) {
				model.unmuteIds = model.unmuteIds.remove(threadId);
				model.muteIds = model.muteIds.addOrUpdate(threadId);
			}
			else {
				model.muteIds = model.muteIds.remove(threadId);
				model.unmuteIds = model.unmuteIds.addOrUpdate(threadId);
			}

			// Nothing is emitted when no item was found, because the visible state did not change.
			if (hasChanged) {
				_threadSource.onNext(model.state);
			}
		}

		public void updateUnreadCount(int unreadCount) {
			model.unreadCount = unreadCount;
			_unreadSource.onNext(unreadCount);
		}

		public void updateHasMoreItem(boolean hasMoreItems) {
			model.state.hasMoreItems = hasMoreItems;
			_moreItemSource.onNext(hasMoreItems);
		}

		public void updateThreadName(int threadId, String name) {
			boolean hasChanged = false;
			ThreadItem searchItem = model.getSearchItem(threadId);

			if (searchItem != null) {
				searchItem.name = name;
				searchItem.lastChanged = new Date();
				hasChanged = true;
			}

			ThreadItem inboxItem = model.getThreadItem(threadId);

			if (inboxItem != null) {
				inboxItem.name = name;
				inboxItem.lastChanged = new Date();
				hasChanged = true;
			}

			if (hasChanged) {
				_threadSource.onNext(model.state);
			}
		}

		/**
		 * Same pattern as updateMute, with the archive and unarchive id sets.
		 */
		public void updateArchive(int threadId, boolean isArchive) {
			boolean hasChanged = false;
			ThreadItem searchItem = model.getSearchItem(threadId);

			if (searchItem != null) {
				searchItem.archived = isArchive;
				searchItem.lastChanged = new Date();
				hasChanged = true;
			}

			ThreadItem inboxItem = model.getThreadItem(threadId);

			if (inboxItem != null) {
				inboxItem.archived = isArchive;
				inboxItem.lastChanged = new Date();
				hasChanged = true;
			}

			if (isArchive) {
				//remove from unarchive.
				model.unarchiveIds = model.unarchiveIds.remove(threadId);

				//add new archive IDs
				model.archiveIds = model.archiveIds.addOrUpdate(threadId);
			}
			else {
				//remove from archive.
				model.archiveIds = model.archiveIds.remove(threadId);

				//add new unarchive IDs
				model.unarchiveIds = model.unarchiveIds.addOrUpdate(threadId);
			}

			if (hasChanged) {
				_threadSource.onNext(model.state);
			}
		}

		public void updateThreadMembers(int threadId, List<String> memberNames) {
			// A null or empty name list returns before any item is touched or any emit happens.
			if (CollectionHelper.isEmpty(memberNames)) return;

			boolean hasChanged = false;
			ThreadItem searchItem = model.getSearchItem(threadId);

			// Items whose member list is null are skipped, and the item then counts as unchanged.
			if (searchItem != null && searchItem.members != null) {
				for (String memberName : memberNames) {
					searchItem.members.add(new Member(memberName));
				}

				searchItem.lastChanged = new Date();
				hasChanged = true;
			}

			ThreadItem inboxItem = model.getThreadItem(threadId);

			// the same item can stand in both lists: its members are added once
			if (inboxItem != null && inboxItem != searchItem && inboxItem.members != null) {
				for (String memberName : memberNames) {
					inboxItem.members.add(new Member(memberName));
				}

				inboxItem.lastChanged = new Date();
				hasChanged = true;
			}

			if (hasChanged) {
				_threadSource.onNext(model.state);
			}
		}

		/**
		 * These three only drop an id from its pending set and emit nothing, because the sets are
		 * not part of the observed ThreadState.
		 */
		public void removeDeleteIds(int id) {
			model.deleteIds = model.deleteIds.remove(id);
		}

		public void removeArchiveIds(int id) {
			model.archiveIds = model.archiveIds.remove(id);
		}

		public void removeUnArchiveIds(int id) {
			model.unarchiveIds = model.unarchiveIds.remove(id);
		}

		public ImmutableSet<Integer> getDeleteIds() {
			return model.deleteIds;
		}

		public ImmutableSet<Integer> getArchiveIds() {
			return model.archiveIds;
		}
		
		public ImmutableSet<Integer> getUnArchiveIds() {
			return model.unarchiveIds;
		}

		//Appends items to the main list or, when searching, to the search results
		public void addItems(Collection<ThreadItem> items, int filterKey, boolean isSearch) {
			// An empty page leaves filterKey and the dates untouched. refreshItems, by contrast,
			// accepts an empty collection and clears the list.
			if (CollectionHelper.isEmpty(items)) return;

			model.state.filterKey = filterKey;

			if (!isSearch) {
				// The current date seeds the search, so a new page can only move the paging date
				// to an earlier one.
				model.state.lastDate = _findLastDate(items, model.state.lastDate);
				model.state.mainItems = model.state.mainItems.addOrUpdate(items);
			}
			else {
				model.state.lastSearchDate = _findLastDate(items, model.state.lastSearchDate);
				model.state.filterItems = model.state.filterItems.addOrUpdate(items);
			}

			_threadSource.onNext(model.state);
		}

		//Replaces the main list or, when searching, the search results
		public void refreshItems(Collection<ThreadItem> items, int filterKey, boolean isSearch) {
			if (items == null) return;

			model.state.filterKey = filterKey;

			if (!isSearch) {
				// Passing null restarts the date from this page alone, which drops the value kept
				// from earlier pages.
				model.state.lastDate = _findLastDate(items, null);
				model.state.mainItems = new ImmutableSet<>(items);

				//add keeping item.
				model.state.mainItems = model.state.mainItems.addOrUpdate(model.keepItems);
				model.keepItems = new ImmutableSet<>(new ThreadItem[0]);
			}
			else {
				model.state.lastSearchDate = _findLastDate(items, null);
				model.state.filterItems = new ImmutableSet<>(items);
			}

			_threadSource.onNext(model.state);
		}

		public void updateLoading(boolean isLoading) {
			_loadingSource.onNext(isLoading);
		}

		//-----------------------------------------------------------------------
		// Helper
		//-----------------------------------------------------------------------
		private Date _findLastDate(Collection<ThreadItem> items, Date lastDate) {
			Date d = lastDate;

			//find the earliest sent date.
			for (ThreadItem item : items) {
				// Items with no last message or no sent time are skipped. If every item is
				// skipped, the given lastDate is returned unchanged, and that value may be null.
				if (item.lastMessage == null || item.lastMessage.sentAt == null) {
					continue;
				}

				if (d == null) {
					d = item.lastMessage.sentAt;
				}
				else if (DateTimeHelper.compareDate(d, item.lastMessage.sentAt) > 0) {
					d = item.lastMessage.sentAt;
				}
			}

			return d;

		}
	}
}
