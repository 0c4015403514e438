/*
 * Holds image-loading Runnables in a bounded, newest-first blocking queue. A single lock guards
 * the list, and the lock's condition lets take wait until offer adds an item. When the list is
 * full, offer drops the oldest items, so put and the timed offer never block. take and both poll
 * forms remove the newest item, and the timed poll waits the same way take does.
 */
package drataren.workmates.shared.utilities.Image;

import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Items are kept oldest first. Index 0 is the next to be evicted and the last index is the next to
 * be taken.
 */
public class ImageLoadingPriorityQueue extends AbstractQueue<Runnable> implements BlockingQueue<Runnable> {
	private final ReentrantLock _takeLock = new ReentrantLock();
	private final Condition _takeCondition = _takeLock.newCondition();

	private int _maxSize;
	private List<Runnable> _items;

	public ImageLoadingPriorityQueue(int maxSize) {
		_maxSize = maxSize;
		_items = new ArrayList<>(maxSize);
	}

	@Override
	public Iterator<Runnable> iterator() {
		_takeLock.lock();
		try {
			// Iteration runs over a copy made under the lock, so callers iterate without holding
			// it. remove deletes from the copy and then from the live list, matching the first
			// element equal to the last one returned.
			final Iterator<Runnable> snapshot = new ArrayList<>(_items).iterator();
			return new Iterator<Runnable>() {
				private Runnable _last;

				@Override
				public boolean hasNext() {
					return snapshot.hasNext();
				}

				@Override
				public Runnable next() {
					_last = snapshot.next();
					return _last;
				}

				@Override
				public void remove() {
					snapshot.remove();
					_takeLock.lock();
					try {
						_items.remove(_last);
					} finally {
						_takeLock.unlock();
					}
				}
			};
		} finally {
			_takeLock.unlock();
		}
	}

	@Override
	public int size() {
		_takeLock.lock();
		try {
			return _items.size();
		} finally {
			_takeLock.unlock();
		}
	}

	@Override
	public void put(Runnable runnable) throws InterruptedException {
		offer(runnable);
	}

	@Override
	public boolean offer(Runnable runnable, long timeout, TimeUnit unit) throws InterruptedException {
		return offer(runnable);
	}

	@Override
	public boolean offer(Runnable runnable) {
		Objects.requireNonNull(runnable);

		_takeLock.lock();
		try {
			// Eviction keeps the size at or below _maxSize. For example, with _maxSize 3 and items
			// A, B, C, offering D removes A and leaves B, C, D.
			while (_items.size() >= _maxSize) {
				_items.remove(0);
			}

			_items.add(runnable);
			// Wakes one thread waiting in take. This happens under the lock, as Condition
			// requires.
			_takeCondition.signal();
		} finally {
			_takeLock.unlock();
		}

		return true;
	}

	@Override
	public Runnable take() throws InterruptedException {
		_takeLock.lockInterruptibly();
		try {
			// The loop re-checks emptiness after each wakeup, because another taker may have
			// removed the item first.
			while (_items.size() == 0) {
				_takeCondition.await();
			}

			// Removing from the end gives LIFO order, so the most recently requested image loads
			// first.
			return _items.remove(_items.size() - 1);

		} finally {
			_takeLock.unlock();
		}
	}

	@Override
	public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
		return take();
	}

	@Override
	public Runnable poll() {
		// Returns the newest item without waiting, or null when the queue is empty.
		_takeLock.lock();
		try {
			return _items.isEmpty() ? null : _items.remove(_items.size() - 1);
		} finally {
			_takeLock.unlock();
		}
	}

	@Override
	public Runnable peek() {
		_takeLock.lock();
		try {
			return _items.get(_items.size() - 1);
		} finally {
			_takeLock.unlock();
		}
	}

	@Override
	public int remainingCapacity() {
		return _maxSize - _items.size();
	}

	@Override
	public int drainTo(Collection<? super Runnable> c) {
		return 0;
	}

	@Override
	public int drainTo(Collection<? super Runnable> c, int maxElements) {
		return 0;
	}
}
