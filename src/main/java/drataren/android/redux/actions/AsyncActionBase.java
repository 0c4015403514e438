/*
 * Base for actions whose work is an Observable run on ActionThreadPool at background priority.
 * start applies applyChange through the store, then dispatches the action. Subscribing to executor
 * resets the error count and runs backgroundExecutor on a pool thread. Each result becomes an
 * Action1 that later calls applyChangeOnBackground unless the action is cancelled. On failure,
 * onError decides whether to end with the error, retry after a sleep, or pause by emitting
 * Dispatcher.PAUSE_EXCEPTION.
 */
package drataren.android.redux.actions;

import android.os.Process;

import drataren.android.redux.eventStore.ActionThreadPool;
import drataren.android.redux.stores.StoreBase;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;

public abstract class AsyncActionBase<S, R> extends ActionBase<S>
{
    public enum ErrorDecision
    {
        RETRY,
        PAUSE,
        COMPLETE
    }

    /**
     * Milliseconds the pool thread sleeps before a retry; zero or less retries at once. The
     * default is 30 seconds.
     */
    protected int sleepForNextRetry = 30000;
    /**
     * Consecutive failures in the current run; transient, so it is not serialized.
     */
    private transient int _errorCount;

    @Override
    public Subscription start()
    {
        final StoreBase<S> store = getStore();
        // Without a store nothing is applied or dispatched; the returned Subscription already
        // reports itself unsubscribed.
        if(store == null)
            return new Subscription()
            {
                @Override
                public void unsubscribe()
                {

                }

                @Override
                public boolean isUnsubscribed()
                {
                    return true;
                }
            };

        store.applyChange(new Action1<S>()
        {
            @Override
            public void call(S s)
            {
                applyChange(s);
            }
        });

        return store.dispatch(this);
    }

    @Override
    protected final Observable<Action1<S>> executor()
    {
        return Observable.create(new Observable.OnSubscribe<Action1<S>>()
        {
            @Override
            public void call(final Subscriber<? super Action1<S>> subscriber)
            {
                _errorCount = 0;
                onExecute(subscriber);
            }
        });
    }

    protected void onExecute(Subscriber<? super Action1<S>> subscriber)
    {
        final Observable<R> executor = backgroundExecutor();
        onAsyncExecute(executor, subscriber);
    }

    protected void onAsyncExecute(final Observable<R> executor, final Subscriber<? super Action1<S>> subscriber)
    {
        ActionThreadPool.threadPoolExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // A null executor or an already unsubscribed subscriber ends the run with no
                // callback at all, so neither completion nor an error reaches the subscriber.
                if(executor == null || subscriber.isUnsubscribed())
                    return;

                executor.subscribe(new Subscriber<R>()
                {
                    @Override
                    public void onCompleted()
                    {
                        subscriber.onCompleted();
                        AsyncActionBase.this.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Identity check: a pause raised inside the executor is reported with the
                        // unchanged count and forwarded without asking for a decision.
                        if(e == Dispatcher.PAUSE_EXCEPTION)
                        {
                            AsyncActionBase.this.onError(e, _errorCount);
                            subscriber.onError(e);
                            return;
                        }

                        // The count is incremented first, so the first failure arrives as 1, the
                        // second as 2, until a new subscription resets it.
                        ErrorDecision decision = AsyncActionBase.this.onError(e, ++AsyncActionBase.this._errorCount);
                        if(decision == ErrorDecision.COMPLETE)
                            subscriber.onError(e);
                        else if(decision == ErrorDecision.RETRY)
                        {
                            if(sleepForNextRetry > 0)
                            {
                                try { Thread.sleep(sleepForNextRetry); } catch (InterruptedException e1) { e1.printStackTrace(); }
                            }

                            // Execute again
                            onExecute(subscriber);
                        }
                        else
                        {
                            // Pause
                            subscriber.onError(Dispatcher.PAUSE_EXCEPTION);
                        }
                    }

                    @Override
                    public void onNext(final R object)
                    {
                        // The result is wrapped, not applied here, so it runs when the store
                        // applies the change; isCancel is checked only at that moment.
                        subscriber.onNext(new Action1<S>()
                        {
                            @Override
                            public void call(final S oldData)
                            {
                                if(!isCancel)
                                    applyChangeOnBackground(oldData, object);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The default is COMPLETE, so without an override the first error ends the action.
     */
    protected ErrorDecision onError(Throwable error, int count) { return ErrorDecision.COMPLETE; }
    protected void onCompleted() { }
    protected abstract Observable<R> backgroundExecutor();
    protected void applyChange(S oldData) { }
    protected abstract void applyChangeOnBackground(S oldData, R result);
}
