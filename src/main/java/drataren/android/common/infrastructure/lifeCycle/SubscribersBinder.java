package drataren.android.common.infrastructure.lifeCycle;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.functions.Action0;
import rx.functions.Func0;

/**
 * Subscribes a screen's SubscriptionInfo items on one life-cycle event and drops them on another.
 * The items are asked for once, at the first subscribe, when the views exist.
 */
class SubscribersBinder {
    private final Func0<SubscriptionInfo[]> _setup;
    private SubscriptionInfo[] _items;

    SubscribersBinder(LifeCycleBase lifeCycle, String subscribeOn, String unsubscribeOn, Func0<SubscriptionInfo[]> setup) {
        _setup = setup;
        lifeCycle.addListener(subscribeOn, new Action0() {
            @Override
            public void call() {
                subscribe();
            }
        });
        lifeCycle.addListener(unsubscribeOn, new Action0() {
            @Override
            public void call() {
                unsubscribe();
            }
        });
    }

    void subscribe() {
        if (_items == null)
            _items = _setup.call();
        if (_items == null)
            return;
        for (SubscriptionInfo item : _items)
            if (item != null)
                item.subscribe();
    }

    void unsubscribe() {
        if (_items == null)
            return;
        for (SubscriptionInfo item : _items)
            if (item != null)
                item.unsubscribe();
    }
}
