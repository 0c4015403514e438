package drataren.android.common.infrastructure.lifeCycle;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.functions.Func0;

/**
 * Life cycle of an activity: its SubscriptionInfo items are subscribed when it starts and dropped
 * when it stops.
 */
public abstract class DatabindLifeCycle extends LifeCycleBase {
    public DatabindLifeCycle() {
        new SubscribersBinder(this, START, STOP, new Func0<SubscriptionInfo[]>() {
            @Override
            public SubscriptionInfo[] call() {
                return setupSubscribers();
            }
        });
    }

    protected abstract SubscriptionInfo[] setupSubscribers();
}
