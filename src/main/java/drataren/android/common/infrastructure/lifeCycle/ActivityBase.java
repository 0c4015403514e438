/*
 * Activity base that relays every Android lifecycle callback to a DatabindLifeCycle, so subclasses
 * react by registering listeners rather than overriding the callbacks, which are all final. The
 * constructor asks isValidated() which lifecycle to build: a wired one that delegates
 * setupSubscribers and calls onCreateContentView from a CREATE listener, or an inert one that
 * returns null subscribers and adds no listener. onCreate notifies listeners after super, and
 * every other callback notifies before super. startActivityForResult hands request-code allocation
 * and result matching to the lifecycle and returns the result as an Observable.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action3;

public abstract class ActivityBase extends AppCompatActivity {
    public final DatabindLifeCycle lifeCycle;

    public ActivityBase() {
        // isValidated() and attachedLifeCycle() run during construction, so a subclass override
        // sees its own fields not yet initialized.
        if (isValidated()) {
            lifeCycle = new DatabindLifeCycle() {
                @Override
                protected SubscriptionInfo[] setupSubscribers() {
                    return ActivityBase.this.setupSubscribers();
                }
            };
            // Content creation is a CREATE listener, so it runs inside notifyOnCreate, after
            // super.onCreate has finished.
            lifeCycle.addOnCreate(new Action1<Bundle>() {
                @Override
                public void call(Bundle savedInstanceState) {
                    onCreateContentView(savedInstanceState);
                }
            });
            // Hook for subclasses to add their own listeners; it is skipped when isValidated()
            // returns false.
            attachedLifeCycle(lifeCycle);
        } else {
            lifeCycle = new DatabindLifeCycle() {
                @Override
                protected SubscriptionInfo[] setupSubscribers() {
                    return null;
                }
            };
        }
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifeCycle.notifyOnCreate(savedInstanceState);
    }

    @Override
    public final void onStart() {
        lifeCycle.notifyOnStart();
        super.onStart();
    }

    @Override
    public final void onResume() {
        lifeCycle.notifyOnResume();
        super.onResume();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifeCycle.notifyOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        lifeCycle.notifyOnRequestPermissionResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final void onPause() {
        lifeCycle.notifyOnPause();
        super.onPause();
    }

    @Override
    public final void onStop() {
        lifeCycle.notifyOnStop();
        super.onStop();
    }

    @Override
    protected final void onDestroy() {
        // The subclass hook runs before the DESTROY listeners, so those listeners still see the
        // state it leaves behind.
        onDestroyView();
        lifeCycle.notifyOnDestroy();
        super.onDestroy();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Detaching from the window is where this activity fires DESTROY_VIEW listeners.
        lifeCycle.notifyOnDestroyView();
        super.onDetachedFromWindow();
    }

    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
    }

    protected void onCreateContentView(Bundle savedInstanceState) {
    }

    protected void onDestroyView() {
    }

    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }

    protected boolean isValidated() {
        return true;
    }

    public int getBottomMargin() {
        return 0;
    }

    public View getPopupView() {
        // The root content view; subclasses may return another view to host popups.
        return findViewById(android.R.id.content);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent) {
        return startActivityForResult(intent, null, null);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent, Action0 started) {
        return startActivityForResult(intent, null, started);
    }

    /**
     * Unlike FragmentBase, this three-argument overload takes options before the started callback.
     */
    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent, final Bundle options, final Action0 started) {
        return lifeCycle.startActivityForResult(intent, options, new Action3<Intent, Integer, Bundle>() {
            @Override
            public void call(Intent intent, Integer integer, Bundle bundle) {
                // Runs only when the returned Observable is subscribed, with the request code
                // taken from the lifecycle's counter; started fires after the platform start
                // returns.
                ActivityBase.super.startActivityForResult(intent, integer, bundle);
                if (started != null)
                    started.call();
            }
        });
    }
}
