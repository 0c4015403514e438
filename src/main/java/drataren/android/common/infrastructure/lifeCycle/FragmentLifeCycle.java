/*
 * Ties a fragment's subscriptions to resume and pause through a SubscribersBinder, and passes its
 * create-view call to each callback stored under CREATE_VIEW.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.functions.Action3;
import rx.functions.Func0;

/**
 * Life cycle of a fragment: its SubscriptionInfo items are subscribed on resume and dropped on
 * pause, so a pager can switch them with notifyOnResume/notifyOnPause.
 */
public abstract class FragmentLifeCycle extends LifeCycleBase {
    protected static final String CREATE_VIEW = "CREATE_VIEW";

    public FragmentLifeCycle() {
        // The binder hooks itself onto this object's RESUME and PAUSE listeners. setupSubscribers
        // is called later, at the first resume, because this constructor runs before the
        // subclass's fields and views are set.
        new SubscribersBinder(this, RESUME, PAUSE, new Func0<SubscriptionInfo[]>() {
            @Override
            public SubscriptionInfo[] call() {
                return setupSubscribers();
            }
        });
    }

    public void addOnCreateView(Action3<LayoutInflater, ViewGroup, Bundle> callback) {
        addListener(CREATE_VIEW, callback);
    }

    @SuppressWarnings("unchecked")
    public void triggerOnCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no callback registered there is no list, so nothing runs. The unchecked cast
        // assumes the entries under this key were added as Action3 through addOnCreateView.
        List<Action3<LayoutInflater, ViewGroup, Bundle>> listener = listeners.get(CREATE_VIEW);
        if (listener != null)
            for (Action3<LayoutInflater, ViewGroup, Bundle> callback : listener)
                callback.call(inflater, container, savedInstanceState);
    }

    protected abstract SubscriptionInfo[] setupSubscribers();
}
