/*
 * Runs queued task items one at a time on a static thread pool shared by all queues, and publishes
 * each item's emissions, completion or error as a TaskResult. add() appends an item and calls
 * resume(), which starts a drain loop on the pool only if none is active. The loop reads the head
 * item without removing it and runs it. The item stays in the list until its completion or error
 * removes it and calls executeRecursive() again to start the next one. List and flag access is
 * guarded by lock.
 */
package drataren.android.utils.queueTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;

public class QueueTask<T extends TaskItem> implements Serializable {
	protected final List<T> executingTasks = new ArrayList<>();
	/**
	 * Stays true from resume() until a drain finds the list empty, even while an item is still
	 * running asynchronously, so resume() starts no second drain. Being transient, it is false on
	 * a deserialized queue.
	 */
	protected transient boolean isExecuting;
	protected final Integer lock = 0;

	public void add(T item) {
		synchronized (lock) {
			executingTasks.add(item);
		}
		resume();
	}

	public void remove(T item) {
		synchronized (lock) {
			executingTasks.remove(item);
		}
	}

	public void clear() {
		synchronized (lock) {
			executingTasks.clear();
		}
	}

	public void resume() {
		synchronized (lock) {
			if (isExecuting) {
				return;
			}
			isExecuting = true;
		}

		ThreadPool.threadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				executeRecursive();
			}
		});
	}

	public int size() {
		synchronized (lock) {
			return executingTasks.size();
		}
	}

	/**
	 * Transient, so it is null after deserialization; onResult() recreates it, which is why
	 * executeTaskItem() calls onResult() before emitting.
	 */
	protected transient PublishSubject<TaskResult<T>> resultSource = PublishSubject.create();

	public Observable<TaskResult<T>> onResult() {
		synchronized (lock) {
			if (resultSource == null) {
				resultSource = PublishSubject.create();
			}
			return resultSource.asObservable();
		}
	}

	/**
	 * An item that finishes while its own start is still running only marks that the running loop
	 * goes on, so a long backlog is drained without nesting one call deeper per item.
	 */
	private transient boolean isDraining, hasNext;

	protected void executeRecursive() {
		synchronized (lock) {
			if (isDraining) {
				hasNext = true;
				return;
			}
			isDraining = true;
		}
		// With two items A and B that complete synchronously, the loop runs A; its completion
		// removes A and re-enters only to set hasNext, so the loop takes B the same way and then
		// exits on the empty list, clearing both flags. If an item completes later instead, the
		// loop exits with isExecuting still true, and that completion starts a fresh drain on its
		// own thread.
		while (true) {
			T item;
			synchronized (lock) {
				hasNext = false;
				if (executingTasks.size() == 0) {
					isExecuting = false;
					isDraining = false;
					return;
				}
				item = executingTasks.get(0);
			}
			if (item != null) {
				executeTaskItem(item);
			}
			synchronized (lock) {
				if (!hasNext) {
					isDraining = false;
					return;
				}
			}
		}
	}

	protected void executeTaskItem(final T item) {
		onResult();
		item.execute().subscribe(new Subscriber<Object>() {
			@Override
			public void onCompleted() {
				resultSource.onNext(new TaskResult<>(TaskResult.Type.COMPLETED, item, null, null));
				onCompletedTaskItem(item);
			}

			@Override
			public void onError(Throwable e) {
				resultSource.onNext(new TaskResult<>(TaskResult.Type.ERROR, item, null, e));
				onErrorTaskItem(item, e);
			}

			@Override
			public void onNext(Object obj) {
				resultSource.onNext(new TaskResult<>(TaskResult.Type.NEXT, item, obj, null));
			}
		});
	}

	protected void onCompletedTaskItem(T item) {
		synchronized (lock) {
			executingTasks.remove(item);
		}
		executeRecursive();
	}

	protected void onErrorTaskItem(T item, Throwable e) {
		e.printStackTrace();
		synchronized (lock) {
			executingTasks.remove(item);
		}
		executeRecursive();
	}

	private static class ThreadPool {
		public static ThreadPoolExecutor threadPoolExecutor;
		private static int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
		private static final int KEEP_ALIVE_TIME = 1;
		private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
		private static final ThreadFactory _threadFactory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable runnable) {
				return new Thread(runnable, "QueueTask #" + mCount.getAndIncrement());
			}
		};

		static {
			int POOL_CORE_POOL_SIZE = NUMBER_OF_CORES;
			// The pool has cores+1 core threads and at most cores*10 threads, so 4 cores give 5
			// and 40. Threads beyond the core count are created only once these 128 slots are
			// full, and idle extra threads end after one second. When the queue is full and the
			// maximum is reached, DiscardOldestPolicy drops the oldest waiting task to admit the
			// new one.
			LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(128);
			ThreadPoolExecutor.DiscardOldestPolicy policy = new ThreadPoolExecutor.DiscardOldestPolicy();
			threadPoolExecutor = new ThreadPoolExecutor(
				POOL_CORE_POOL_SIZE + 1,
				POOL_CORE_POOL_SIZE * 10,
				KEEP_ALIVE_TIME,
				KEEP_ALIVE_TIME_UNIT,
				workQueue,
				_threadFactory,
				policy);
		}
	}
}
