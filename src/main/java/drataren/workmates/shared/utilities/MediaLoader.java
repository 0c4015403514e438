/*
 * Loads an object for an Android View on a shared thread pool and applies it on the main thread,
 * checking a cache first. Subclasses supply the cache key, cache lookup and store, the background
 * load and how the object is applied to the view. The view carries weak task and key tags, so a
 * new loader for a view cancels the one it held before, and a late result is applied only if this
 * loader is still the view's current task.
 */
package drataren.workmates.shared.utilities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.utilities.Image.ImageLoadingPriorityQueue;

public abstract class MediaLoader<T> implements Runnable
{
	protected static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
	protected static final int CORE_POOL_SIZE = CPU_COUNT + 1;
	/**
	 * With 4 processors the pool keeps 5 core threads and can grow to 13.
	 */
	protected static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 5;
	protected static final int KEEP_ALIVE = 1;
	protected static final ThreadPoolExecutor _threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
			TimeUnit.SECONDS, new ImageLoadingPriorityQueue(MAXIMUM_POOL_SIZE));

	protected static Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * View tag keys built from fixed strings, so every loader shares them.
	 */
	protected static final int TAG_TASK = (MediaLoader.class.getSimpleName() + ".TASK").hashCode();
	protected static final int TAG_KEY = (MediaLoader.class.getSimpleName() + ".KEY").hashCode();

	/**
	 * Held weakly so a pending load does not keep a discarded view alive.
	 */
	protected WeakReference<View> _refView;
	protected Delegate<T> _callBack;
	protected boolean _isCache = true;
	protected FileHelper.Cancellation cancellation = new FileHelper.Cancellation();

	public MediaLoader(View view)
	{
		this._refView = new WeakReference<>(view);
		cancelPreviousTask(view);
	}

	public void start(Delegate<T> callBack)
	{
		this._callBack = callBack;

		String keyCache = getKeyCache();
		View view = _refView.get();
		// A null key stops here, before the callback is ever run.
		if (keyCache == null)
			return;

		view.setTag(TAG_KEY, keyCache);
		// getObject is the cache lookup; a hit is applied and the callback runs on the calling
		// thread.
		executeObject(view, getObject(keyCache));
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// Cancellation is checked before loading, before posting and again on the main thread,
		// because a newer loader may cancel this one at any of those points.
		if (cancellation.isCancel)
			return;

		final T object = (T) loadObject();

		// A null load result posts nothing, so the callback is not called.
		if (object != null)
		{
			if (_isCache)
			{
				// The key is computed again here rather than reused from start.
				putToCache(getKeyCache(), object);
			}

			if (!cancellation.isCancel)
			{
				_handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (!cancellation.isCancel)
							setObject(object);
					}
				});
			}
		}
	}

	public void cancel()
	{
		cancellation.isCancel = true;
	}


	protected static void cancelPreviousTask(View view)
	{
		WeakReference<MediaLoader> ref = (WeakReference<MediaLoader>) view.getTag(TAG_TASK);
		MediaLoader task = (ref == null ? null : ref.get());
		view.setTag(TAG_TASK, null);

		if (task != null)
		{
			task.cancel();
		}
	}

	protected abstract String getKeyCache();

	protected abstract void setObject(View view, T object);

	protected abstract T getObject(String key);

	protected abstract Object loadObject();

	protected abstract void putToCache(String key, T object);

	protected abstract String onBuildKeyCache();

	protected void setObject(T object)
	{
		View view = _refView == null ? null : _refView.get();
		if (view == null)
			return;

		if (object != null)
		{
			WeakReference<MediaLoader> ref = (WeakReference<MediaLoader>) view.getTag(TAG_TASK);
			MediaLoader task = (ref == null ? null : ref.get());

			// Only the view's current task applies its object; the task tag is then cleared and
			// the callback runs even when the object is null.
			if (task == this)
			{
				setObject(view, object);
			}
		}

		view.setTag(TAG_TASK, null);
		executeCallback(view, object);
	}

	protected void executeObject(View view, T object)
	{
		if (object != null)
		{
			setObject(view, object);
			executeCallback(view, object);
		}
		else
		{
			// The view remembers this loader weakly so the next loader's constructor can find and
			// cancel it.
			view.setTag(TAG_TASK, new WeakReference<>(this));
			_threadPoolExecutor.execute(this);
		}
	}

	protected void executeCallback(Object target, T object)
	{
		if (_callBack != null)
		{
			_callBack.execute(target, object);
		}
	}
}
