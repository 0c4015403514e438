/*
 * Turns a stream of whole-collection snapshots into change events measured against the previous
 * snapshot. Each snapshot is deduplicated and sorted by order(). The first snapshot yields a
 * single INIT event. Later snapshots are merged with the prior result list in one walk over both
 * sorted lists, and subscriberHelper groups runs of ADDED, UPDATED or REMOVED items and tracks
 * where each run starts in a freshly built list. That list becomes the old side for the next
 * snapshot.
 */
package drataren.android.utils.rx.operator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import drataren.android.utils.rx.operator.changeSet.ChangeInfo;
import drataren.android.utils.structure.ChangedType;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

public abstract class DetectSetChangedOperator<T> implements Observable.Operator<ChangeInfo<T>, Iterable<T>> {
	@Override
	public Subscriber<? super Iterable<T>> call(final Subscriber<? super ChangeInfo<T>> childSubscriber) {
		final Subscriber<Iterable<T>> parentSubscriber = new Subscriber<Iterable<T>>() {
			private ArrayList<T> _dataSource;

			@Override
			public void onCompleted() {
				if (!childSubscriber.isUnsubscribed()) {
					childSubscriber.onCompleted();
				}
			}

			@Override
			public void onError(Throwable e) {
				if (!childSubscriber.isUnsubscribed()) {
					childSubscriber.onError(e);
				}
			}

			@Override
			public synchronized void onNext(Iterable<T> items) {
				if (childSubscriber.isUnsubscribed()) {
					return;
				}

				ArrayList<T> oldItems = _dataSource;
				ArrayList<T> newItems = _checkDuplicateAndSort(items);
				_dataSource = new ArrayList<>();
				if(_processIfOldItemsAreEmpty(oldItems, newItems)) {
					return;
				}

				_processMergeChanges(oldItems, newItems);
			}

			private boolean _processIfOldItemsAreEmpty(ArrayList<T> oldItems, ArrayList<T> newItems){
				if(oldItems != null && oldItems.size() > 0){
					return false;
				}

				// A null old list means this is the first snapshot, which always emits INIT, even
				// when it is empty. An empty old list emits ADDED only when new items exist and
				// otherwise emits nothing, leaving _dataSource empty, so the next snapshot still
				// reports ADDED.
				ChangedType changedType = oldItems == null ? ChangedType.INIT : ChangedType.ADDED;
				if (changedType == ChangedType.INIT || newItems.size() > 0) {
					for (T newItem : newItems) {
						if (newItem != null && !isRemoved(newItem)) {
							_dataSource.add(newItem);
						}
					}
					childSubscriber.onNext(new ChangeInfo<>(changedType, 0, _dataSource));
				}
				return true;
			}

			private void _processMergeChanges(ArrayList<T> oldItems, ArrayList<T> newItems){
				subscriberHelper helper = new subscriberHelper(childSubscriber, _dataSource);

				int newIndex = 0;
				int oldIndex = 0;
				while (newIndex < newItems.size() && oldIndex < oldItems.size()) {
					T newItem = newItems.get(newIndex++);
					T oldItem = oldItems.get(oldIndex++);
					// The same instance is carried over without an event, and an equal but
					// different instance is reported as UPDATED. An item that isRemoved() flags is
					// reported as REMOVED but is not appended to the result list.
					if (newItem == oldItem || newItem.equals(oldItem)) {
						if (isRemoved(newItem)) {
							helper.onNextNewItem(ChangedType.REMOVED, newItem);
						} else if (newItem != oldItem) {
							helper.onNextNewItem(ChangedType.UPDATED, newItem);
						} else {
							helper.onNextOldItem(oldItem);
						}
					} else {
						// Old items absent from the new input are carried over, not reported; one
						// the new input holds elsewhere (its order changed) goes to its new place.
						// REMOVED comes only from isRemoved().
						if (order(newItem, oldItem) > 0) {
							// The old item sorts first, so the new item is held back for the next
							// comparison.
							newIndex--;
							if (!newItems.contains(oldItem)) {
								helper.onNextOldItem(oldItem);
							}
						} else {
							// The new item sorts first, so it is an insertion, or an old item
							// moved here. Stepping back compares the same old item again.
							oldIndex--;
							if (!isRemoved(newItem)) {
								helper.onNextNewItem(oldItems.contains(newItem) ? ChangedType.UPDATED : ChangedType.ADDED, newItem);
							} else if (oldItems.contains(newItem)) {
								helper.onNextNewItem(ChangedType.REMOVED, newItem);
							}
						}
					}
				}

				while (oldIndex < oldItems.size()) {
					T oldItem = oldItems.get(oldIndex++);
					if (!newItems.contains(oldItem)) {
						helper.onNextOldItem(oldItem);
					}
				}

				while (newIndex < newItems.size()) {
					T newItem = newItems.get(newIndex++);
					if (!isRemoved(newItem)) {
						helper.onNextNewItem(oldItems.contains(newItem) ? ChangedType.UPDATED : ChangedType.ADDED, newItem);
					} else if (oldItems.contains(newItem)) {
						helper.onNextNewItem(ChangedType.REMOVED, newItem);
					}
				}

				helper.groupCompleted();
			}
		};
		// Unsubscribing the child also unsubscribes the parent subscriber, which stops further
		// snapshots from being handled.
		childSubscriber.add(new Subscription() {
			boolean _isCancel;

			@Override
			public void unsubscribe() {
				_isCancel = true;
				parentSubscriber.unsubscribe();
			}

			@Override
			public boolean isUnsubscribed() {
				return _isCancel;
			}
		});
		return parentSubscriber;
	}

	private ArrayList<T> _checkDuplicateAndSort(Iterable<T> items) {
		if(items != null && items.iterator().hasNext()){
			// Returns 0 only for equal items. Distinct items that order() ties are forced to -1 so
			// the TreeSet keeps both.
			TreeSet<T> treeSet = new TreeSet<>(new Comparator<T>() {
				@Override
				public int compare(T i1, T i2) {
					if (i1.equals(i2)) {
						return 0;
					}
					int result = order(i1, i2);
					if(result == 0){
						return -1;
					}
					return result;
				}
			});
			// Filters repeats by equals() and hashCode() before sorting, keeping the first
			// occurrence.
			HashSet<T> seen = new HashSet<>();
			for (T item : items) {
				if (seen.add(item)) {
					treeSet.add(item);
				}
			}
			return new ArrayList<>(treeSet);
		}
		return new ArrayList<>(0);
	}

	/**
	 * Collects consecutive new items that share one change type and emits them as one ChangeInfo.
	 * onNextOldItem() flushes the pending run before appending an old item, so each run's start
	 * index matches its place in the rebuilt list.
	 */
	private class subscriberHelper {
		private final Subscriber<? super ChangeInfo<T>> _subscriber;
		private final ArrayList _dataSource;
		private ChangedType _lastAction;
		private List<T> _items = new ArrayList<>();

		private subscriberHelper(Subscriber<? super ChangeInfo<T>> subscriber, ArrayList dataSource) {
			_subscriber = subscriber;
			_dataSource = dataSource;
		}

		public void onNextOldItem(T oldItem) {
			groupCompleted();
			_dataSource.add(oldItem);
		}

		public void onNextNewItem(ChangedType action, T newItem) {
			if (_lastAction != null && !_lastAction.equals(action)) {
				groupCompleted();
			}
			_items.add(newItem);
			_lastAction = action;
		}

		public void groupCompleted() {
			if (_items.size() == 0) {
				return;
			}

			// For example, with [a, b] already in the list and a pending ADDED run [c, d], the
			// event is ADDED at index 2 and the list becomes [a, b, c, d]. A REMOVED run reports
			// its index but leaves the list unchanged.
			int startIndex = _dataSource.size();
			if (_lastAction != ChangedType.REMOVED) {
				_dataSource.addAll(_items);
			}
			_subscriber.onNext(new ChangeInfo<>(_lastAction, startIndex, _items));
			_items = new ArrayList<>();
		}
	}

	protected abstract int order(T obj1, T obj2);

	protected abstract boolean isRemoved(T obj);
}
