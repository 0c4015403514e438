package drataren.android.common.infrastructure.subscriptionInfo;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * A data source a screen listens to while it is active: subscribe() takes createDataSource and
 * hands each value to onDataChanging on the main thread; unsubscribe() drops it.
 */
public abstract class SubscriptionInfo<T> {
    protected Subscription subscription;

    public void subscribe() {
        unsubscribe();
        Observable<T> source = createDataSource();
        if (source == null)
            return;

        // a subject emits without waiting: values that come faster than the main thread takes them are kept
        subscription = source.onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<T>() {
            @Override
            public void call(T data) {
                onDataChanging(data);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }
        });
    }

    public void unsubscribe() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    protected abstract Observable<T> createDataSource();

    protected void onDataChanging(T data) { }

    protected void onError(Throwable throwable) {
        throwable.printStackTrace();
    }
}
