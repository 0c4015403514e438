/*
 * Holds a set of items where each change returns a new instance over a copied map, and records
 * when each item was added, updated or removed so callers can ask what changed since a given time.
 * Items are keyed by Wrapper objects that compare by item and carry creation and update
 * timestamps. A removal adds the item's wrapper to removedItems, and each new version is handed
 * that same set. getChanges() sorts these records into REMOVED, UPDATED and ADDED sets.
 */
package drataren.android.utils.structure;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import drataren.android.utils.helper.CollectionHelper;

import rx.functions.Func1;

public class ImmutableSet<E> implements java.lang.Iterable<E>, Serializable {
	protected HashMap<Wrapper, Wrapper> items = new HashMap<>();
	/**
	 * Transient, so it is null on fresh sets and after deserialization; it is created on the first
	 * removal.
	 */
	protected transient HashSet<Wrapper> removedItems;
	/**
	 * Time this version was made; getChanges() and hasChanged() report nothing for any time at or
	 * after it.
	 */
	public final Date createdTime = new Date();

	/**
	 * Equality and hash code follow the wrapped item alone, so a freshly built Wrapper works as a
	 * lookup key for a stored one.
	 */
	protected class Wrapper implements Serializable {
		public Date createdTime = new Date();
		public Date updatedTime = new Date();
		public final E item;

		private Wrapper(E item) {
			this.item = item;
		}

		@Override
		public boolean equals(Object obj) {
			return ((ImmutableSet<?>.Wrapper) obj).item.equals(item);
		}

		@Override
		public int hashCode() {
			return item.hashCode();
		}
	}

	public ImmutableSet(Iterable<E> items) {
		if (items == null) {
			return;
		}

		for (E item : items) {
			if (item != null) {
				Wrapper wrapper = new Wrapper(item);
				this.items.put(wrapper, wrapper);
			}
		}
	}

	protected ImmutableSet(HashMap<Wrapper, Wrapper> items, HashSet<Wrapper> removedItems) {
		this.items = items;
		this.removedItems = removedItems;
	}

	public ImmutableSet(E... items) {
		if (items == null) {
			return;
		}
		for (E item : items) {
			if (item != null) {
				Wrapper wrapper = new Wrapper(item);
				this.items.put(wrapper, wrapper);
			}
		}
	}

	public ImmutableSet<E> update(E item) {
		// Only an item already present is replaced; otherwise the same instance is returned.
		return items.containsKey(new Wrapper(item)) ? addOrUpdate(item) : this;
	}

	protected void addOrUpdate(HashMap<Wrapper, Wrapper> newItems, E item) {
		Wrapper wrapper = new Wrapper(item);
		// The old entry is removed before put because HashMap.put keeps the existing equal key.
		// Removing it makes the new wrapper the stored key, with a fresh updatedTime and the old
		// createdTime, so getChanges() sees an update rather than an addition.
		if (newItems.containsKey(wrapper)) {
			Wrapper oldWrapper = newItems.remove(wrapper);
			wrapper.createdTime = oldWrapper.createdTime;
		}
		newItems.put(wrapper, wrapper);
		if (removedItems != null) {
			// A re-added item stops being reported as removed.
			removedItems.remove(wrapper);
		}
	}

	public ImmutableSet<E> addOrUpdate(E item) {
		HashMap<Wrapper, Wrapper> newItems = new HashMap<>(items);
		addOrUpdate(newItems, item);
		return new ImmutableSet<>(newItems, removedItems);
	}

	public ImmutableSet<E> addOrUpdate(Iterable<E> itemList) {
		if (CollectionHelper.isEmpty(itemList)) {
			return this;
		}

		HashMap<Wrapper, Wrapper> newItems = new HashMap<>(items);
		for (E item : itemList) {
			if (item != null) {
				this.addOrUpdate(newItems, item);
			}
		}

		return new ImmutableSet<>(newItems, removedItems);
	}

	public ImmutableSet<E> remove(E item) {
		Wrapper wrapper = new Wrapper(item);
		if (!items.containsKey(wrapper)) {
			return this;
		}
		if (removedItems == null) {
			removedItems = new HashSet<>();
		}
		// The wrapper built here is added, so when no equal one is already recorded, its
		// construction time serves as the removal time that getChanges() compares.
		removedItems.add(wrapper);
		HashMap<Wrapper, Wrapper> newItems = new HashMap<>(items);
		newItems.remove(wrapper);
		return new ImmutableSet<>(newItems, removedItems);
	}

	public ImmutableSet<E> removeAll(E... itemList) {
		if(itemList == null || itemList.length == 0){
			return this;
		}
		ArrayList<E> list = new ArrayList<>(itemList.length);
		for (E item : itemList) {
			list.add(item);
		}
		return removeAll(list);
	}

	public ImmutableSet<E> removeAll(Iterable<E> itemList) {
		if (itemList == null || !itemList.iterator().hasNext()) {
			return this;
		}
		HashMap<Wrapper, Wrapper> newItems = new HashMap<>(items);
		boolean hasChange = false;
		for (E item : itemList) {
			if (item != null) {
				Wrapper wrapper = new Wrapper(item);
				if (newItems.remove(wrapper) != null) {
					hasChange = true;
					if (removedItems == null) {
						removedItems = new HashSet<>();
					}
					removedItems.add(wrapper);
				}
			}
		}

		return hasChange ? new ImmutableSet<>(newItems, removedItems) : this;
	}

	public List<ChangedSet<E>> getChanges(Date lastModified) {
		if (lastModified == null) {
			// Null means there is no earlier point, so the epoch makes every recorded change
			// count.
			lastModified = new Date(0);
		}

		List<ChangedSet<E>> result = new ArrayList<>(3);
		ChangedSet<E> removedSet = new ChangedSet<>(ChangedType.REMOVED);
		ChangedSet<E> updatedSet = new ChangedSet<>(ChangedType.UPDATED);
		ChangedSet<E> addedSet = new ChangedSet<>(ChangedType.ADDED);
		// For a set made at t3 holding x, created at t1 and updated at t2, getChanges(t1) reports
		// x as UPDATED and getChanges(t0) reports it as ADDED. Any time at or after t3 reports
		// nothing.
		if (createdTime.after(lastModified)) {
			if (!CollectionHelper.isEmpty(removedItems)) {
				for (Wrapper wrapper : removedItems) {
					if (wrapper.updatedTime.after(lastModified)) {
						removedSet.add(wrapper.item);
					}
				}
			}

			for (Wrapper wrapper : items.keySet()) {
				if (wrapper.createdTime.after(lastModified)) {
					addedSet.add(wrapper.item);
				} else if (wrapper.updatedTime.after(lastModified)) {
					updatedSet.add(wrapper.item);
				}
			}
		}

		// Result order is REMOVED, UPDATED, ADDED, and empty groups are left out.
		if (removedSet.size() > 0) {
			result.add(removedSet);
		}
		if (updatedSet.size() > 0) {
			result.add(updatedSet);
		}
		if (addedSet.size() > 0) {
			result.add(addedSet);
		}

		return result;
	}

	public boolean hasChanged(Date lastModified) {
		return lastModified == null || createdTime.after(lastModified);
	}

	public boolean contains(E item) {
		return items.containsKey(new Wrapper(item));
	}

	@Override
	public Iterator<E> iterator() {
		return new Iterator<E>() {
			Iterator<Wrapper> innerIterator = items.keySet().iterator();

			@Override
			public boolean hasNext() {
				return innerIterator.hasNext();
			}

			@Override
			public E next() {
				return innerIterator.next().item;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public int size() {
		return items.size();
	}

	public boolean isEmpty() {
		return items.isEmpty();
	}

	/**
	 * When several items map to the same key, only the last one written in the map's iteration
	 * order is kept.
	 */
	public <K> Map<K, E> toMap(Func1<E, K> func) {
		Map<K, E> result = new HashMap<>(items.size());
		for (Wrapper wrapper : items.keySet()) {
			result.put(func.call(wrapper.item), wrapper.item);
		}
		return result;
	}

	public List<E> toList() {
		List<E> result = new ArrayList<>(items.size());
		for (Wrapper wrapper : items.keySet()) {
			result.add(wrapper.item);
		}
		return result;
	}

	@Override
	public String toString() {
		Iterator<E> it = iterator();
		if (!it.hasNext()) {
			return "[]";
		}
		StringBuilder sb = new StringBuilder();
		sb.append('[');
		for (; ; ) {
			Object e = it.next();
			// Output follows the bracketed, comma-separated format of Java collections.
			Object value = e == this ? "(this Collection)" : e;
			sb.append(value);
			if (!it.hasNext()) {
				return sb.append(']').toString();
			}
			sb.append(',').append(' ');
		}
	}
}
