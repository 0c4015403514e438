/*
 * Listener registry keyed by event name: each add method appends a callback to a list under its
 * key, and each notify method calls that list in registration order. Null callbacks are ignored,
 * duplicates are kept and called once per registration, and notify methods are package-private so
 * only classes in this package fire events. Result and permission callbacks run over a copy of
 * their list, so a callback may remove itself. startActivityForResult builds an Observable that,
 * on subscribe, takes the next request code, registers a one-shot result callback and launches the
 * activity.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import drataren.android.utils.helper.CollectionHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

public class LifeCycleBase {
    //region Properties
    protected static final String CREATE = "CREATE";
    protected static final String START = "START";
    protected static final String RESUME = "RESUME";
    protected static final String RESULT = "RESULT";
    protected static final String PAUSE = "PAUSE";
    protected static final String STOP = "STOP";
    protected static final String DESTROY = "DESTROY";
    protected static final String DESTROY_VIEW = "DESTROY_VIEW";
    protected static final String REQUEST_PERMISSION = "REQUEST_PERMISSION";
    /**
     * Values are raw lists; the add methods fix the callback type under each key, and a callback
     * of another type under a key fails with a cast error when that event is notified.
     */
    protected final HashMap<String, List> listeners = new HashMap<>();
    /**
     * Per-instance counter; the first request code is 1.
     */
    private int _activityResultCount;
    //endregion

    //region add-on listeners
    public void addOnCreate(Action1<Bundle> callback) {
        addListener(CREATE, callback);
    }

    void notifyOnCreate(Bundle savedInstanceState) {
        // Iterates the live list, so a CREATE callback must not add or remove CREATE listeners
        // while it runs.
        List<Action1<Bundle>> listener = listeners.get(CREATE);
        if (listener != null) {
            for (Action1<Bundle> callback : listener) {
                callback.call(savedInstanceState);
            }
        }
    }

    public void addOnStart(Action0 callback) {
        addListener(START, callback);
    }

    void notifyOnStart() {
        notifyLister(START);
    }

    public void addOnResume(Action0 callback) {
        addListener(RESUME, callback);
    }

    void notifyOnResume() {
        notifyLister(RESUME);
    }

    public void addOnActivityResult(Action3<Integer, Integer, Intent> callback) {
        addListener(RESULT, callback);
    }

    void notifyOnActivityResult(int requestCode, int resultCode, Intent data) {
        List<Action3> onResultListeners = listeners.get(RESULT);
        if (onResultListeners != null) {
            // Finished callbacks are gathered and removed after the loop, so the copy being
            // iterated is never changed.
            List adding = new ArrayList();
            // a copy: a listener may remove itself while it runs
            for (Action3 listener : new ArrayList<>(onResultListeners)) {
                listener.call(requestCode, resultCode, data);
                // Only ResultCallback instances are removed automatically; any other Action3 stays
                // until removeOnActivityResult is called.
                if (listener instanceof ResultCallback) {
                    if (((ResultCallback) listener).isFinishCallback()) {
                        adding.add(listener);
                    }
                }
            }
            // removeAll drops every equal entry, including duplicates.
            onResultListeners.removeAll(adding);
        }
    }

    /**
     * List.remove drops only the first equal entry, so a callback added twice needs two removals.
     */
    public void removeOnActivityResult(Object callback) {
        removeListener(RESULT, callback);
    }

    public void addOnPause(Action0 callback) {
        addListener(PAUSE, callback);
    }

    void notifyOnPause() {
        notifyLister(PAUSE);
    }

    public void addOnStop(Action0 callback) {
        addListener(STOP, callback);
    }

    void notifyOnStop() {
        notifyLister(STOP);
    }

    public void addOnDestroy(Action0 callback) {
        addListener(DESTROY, callback);
    }

    void notifyOnDestroy() {
        notifyLister(DESTROY);
    }

    public void addOnDestroyView(Action0 callback) {
        addListener(DESTROY_VIEW, callback);
    }

    void notifyOnDestroyView() {
        notifyLister(DESTROY_VIEW);
    }

    public void addOnRequestPermissionResult(Action3<Integer, String[], Integer[]> callback) {
        addListener(REQUEST_PERMISSION, callback);
    }

    void notifyOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        List<Action3<Integer, String[], Integer[]>> listener = listeners.get(REQUEST_PERMISSION);
        if (listener != null) {
            // a copy: a listener may remove itself while it runs
            for (Action3<Integer, String[], Integer[]> callback : new ArrayList<>(listener)) {
                // grantResults is converted with CollectionHelper.toObjects on each call to match
                // the Integer[] parameter.
                callback.call(requestCode, permissions, CollectionHelper.toObjects(grantResults));
            }
        }
    }

    public void removeOnRequestPermissionResult(Object callback) {
        removeListener(REQUEST_PERMISSION, callback);
    }
    //endregion

    //region Helper methods
    protected void addListener(String name, Object callback) {
        if (callback == null) {
            return;
        }
        List listener = listeners.get(name);
        if (listener == null) {
            // The list is created on the first add for a key, so a key with no listeners has no
            // entry and its notify does nothing.
            listener = new ArrayList();
            listeners.put(name, listener);
        }
        //noinspection unchecked
        listener.add(callback);
    }

    protected void removeListener(String name, Object callback) {
        if (callback == null) {
            return;
        }
        List listener = listeners.get(name);
        if (listener != null) {
            listener.remove(callback);
        }
    }

    /**
     * Public and accepts any key, but every callback stored under that key must be an Action0.
     */
    public void notifyLister(String name) {
        List<Action0> listener = listeners.get(name);
        if (listener != null) {
            // Iterates the live list, so these callbacks must not add or remove listeners for the
            // same key while running.
            for (Action0 callback : listener) {
                callback.call();
            }
        }
    }
    //endregion

    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent, final Bundle options, final Action3<Intent, Integer, Bundle> startActivityForResult) {
        // Nothing happens until subscription; each subscription takes a new code and launches
        // again, so two subscriptions use codes 1 and 2.
        return Observable.create(new Observable.OnSubscribe<Instrumentation.ActivityResult>() {
            // Holds the callback of the latest subscription.
            Action3<Integer, Integer, Intent> onResult = null;

            @Override
            public void call(final Subscriber<? super Instrumentation.ActivityResult> subscriber) {
                // Pre-increment: with the counter at 0 the first code is 1.
                final int currentRequestCode = ++_activityResultCount;
                addOnActivityResult(onResult = new ResultCallback<Integer, Integer, Intent>() {
                    protected boolean finishCallback;

                    @Override
                    public boolean isFinishCallback() {
                        return finishCallback;
                    }

                    @Override
                    public void call(Integer requestCode, Integer resultCode, Intent data) {
                        // Unboxes requestCode, so codes compare by value; results carrying other
                        // codes are ignored.
                        if (requestCode == currentRequestCode) {
                            // Marks the callback for removal, so after one matching result
                            // notifyOnActivityResult drops it and the Observable has completed.
                            finishCallback = true;
                            subscriber.onNext(new Instrumentation.ActivityResult(resultCode, data));
                            subscriber.onCompleted();
                        }
                    }
                });
                // The callback is registered before the launch, so a result cannot arrive before
                // its listener exists.
                startActivityForResult.call(intent, currentRequestCode, options);
            }
        });
    }
}
