/*
 * Application subclass that republishes process and activity lifecycle events as static Rx
 * streams, tracks the most recently created, started or resumed activity through a weak reference,
 * and reports connectivity changes. The attach and create streams are BehaviorSubjects, so a late
 * subscriber still receives the Application; activity, network and background streams are
 * PublishSubjects, so only current subscribers see an event. The connectivity receiver is
 * registered when the tracked activity changes and unregistered when that activity is destroyed.
 * When the UI is hidden it flags background state and saves the stores.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import java.lang.ref.WeakReference;

import drataren.android.redux.stores.StoreFactory;

import rx.Observable;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class ApplicationState extends Application implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    /**
     * Set to true in onTrimMemory once the UI is hidden.
     */
    public static boolean isInBackground;
    /**
     * Starts false, so a first broadcast with no network emits false, while a first broadcast with
     * a network emits nothing.
     */
    private static boolean _isOffline;
    /**
     * Weak so a destroyed activity can still be collected; starts empty, so getCurrentActivity
     * returns null before any activity is created.
     */
    private static WeakReference<Activity> _refActivity = new WeakReference<>(null);
    //region Properties
    private static final BehaviorSubject<Application> _onAppAttachBaseContext = BehaviorSubject.create();
    /**
     * Replays the last Application to each new subscriber.
     */
    private static final BehaviorSubject<Application> _onAppCreate = BehaviorSubject.create();
    /**
     * Emits only to subscribers present when the callback fires; there is no replay.
     */
    private static final PublishSubject<Activity> _onActivityCreated = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityStarted = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityResumed = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityPaused = PublishSubject.create();
    private static final PublishSubject<Activity> _onActivityStopped = PublishSubject.create();
    private static final PublishSubject<Boolean> _onNetworkStateChanged = PublishSubject.create();
    private static final PublishSubject<Boolean> _onAppRunBackgroundChanged = PublishSubject.create();
    /**
     * asObservable hides onNext, so outside code can subscribe but not emit.
     */
    public static final Observable<Application> onAppAttachBaseContext = _onAppAttachBaseContext.asObservable();
    public static final Observable<Application> onAppCreate = _onAppCreate.asObservable();
    public static final Observable<Activity> onActivityCreated = _onActivityCreated.asObservable();
    public static final Observable<Activity> onActivityStarted = _onActivityStarted.asObservable();
    public static final Observable<Activity> onActivityResumed = _onActivityResumed.asObservable();
    public static final Observable<Activity> onActivityPaused = _onActivityPaused.asObservable();
    public static final Observable<Activity> onActivityStopped = _onActivityStopped.asObservable();
    public static final Observable<Boolean> onNetworkStateChanged = _onNetworkStateChanged.asObservable();
    public static final Observable<Boolean> onAppRunBackgroundChanged = _onAppRunBackgroundChanged.asObservable();
    //endregion

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before anything is published, so subscribers can load
        // classes from them.
        MultiDex.install(this);
        _onAppAttachBaseContext.onNext(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before onAppCreate emits, so any activity created from then on is tracked.
        registerActivityLifecycleCallbacks(this);
        _onAppCreate.onNext(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the level that means all of the app's UI is hidden counts; other trim levels only
        // pass through to super.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // The assignment sets the flag and emits true in one step.
            _onAppRunBackgroundChanged.onNext(isInBackground = true);
            // File stores keep their state on disk while the app is in the background.
            StoreFactory.save();
        }
    }

    //region ActivityLifecycleCallbacks
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Create, start and resume all update the tracked activity; pause and stop leave it, so it
        // stays on the last activity that came forward.
        _setRefActivity(activity);
        _onActivityCreated.onNext(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        _setRefActivity(activity);
        _onActivityStarted.onNext(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _setRefActivity(activity);
        _onActivityResumed.onNext(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        _onActivityPaused.onNext(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        _onActivityStopped.onNext(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only the tracked activity's destruction unregisters the receiver; destroying any other
        // activity leaves it registered.
        if (activity.equals(_refActivity.get())) {
            try {
                // Any failure, such as the receiver not being registered, is swallowed so the
                // reference is still cleared.
                unregisterReceiver(receiver);
            } catch (Throwable ex) {
            }
            // Clearing the reference makes the next tracked activity register the receiver again.
            _refActivity = new WeakReference<>(null);
        }
    }
    //endregion

    //region packages
    public static boolean isOffline() {
        return _isOffline;
    }

    /**
     * May be null before the first activity or after the tracked one is destroyed or collected.
     */
    public static Activity getCurrentActivity() {
        return _refActivity.get();
    }
    //endregion

    //region private methods
    private void _setRefActivity(Activity activity) {
        // Compared by equals, so repeated callbacks for the same activity register nothing; each
        // switch to a different activity registers the receiver on the application context.
        if (!activity.equals(_refActivity.get())) {
            _refActivity = new WeakReference<>(activity);
            registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }
    //endregion

    private static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            // A null active network counts as disconnected.
            boolean isConnected = networkInfo != null && networkInfo.isConnected();
            // Emits only on a change: with _isOffline false, a disconnected broadcast sets it true
            // and emits false, and later disconnected broadcasts emit nothing until a connected
            // one emits true.
            if (isConnected && _isOffline) {
                _isOffline = false;
                _onNetworkStateChanged.onNext(true);
            } else if (!isConnected && !_isOffline) {
                _isOffline = true;
                _onNetworkStateChanged.onNext(false);
            }
        }
    };
}
