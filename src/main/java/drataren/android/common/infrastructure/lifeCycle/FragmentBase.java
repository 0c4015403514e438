/*
 * Fragment base that relays each lifecycle callback to a FragmentLifeCycle, making the callbacks
 * final so subclasses react through listeners. onCreateView passes its arguments to
 * lifeCycle.triggerOnCreateView and returns contentView, which the listener added in the
 * constructor fills by calling onCreateContentView while contentView is still null. Every other
 * callback notifies listeners before calling super. startActivityForResult lets the lifecycle
 * allocate request codes and returns the matching result as an Observable.
 */
package drataren.android.common.infrastructure.lifeCycle;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action3;

public abstract class FragmentBase extends Fragment {
    protected View contentView;

    private int _activityResultCount;

    /**
     * A field initializer, so the lifecycle exists before the constructor body adds its listener.
     */
    public final FragmentLifeCycle lifeCycle = new FragmentLifeCycle() {
        @Override
        protected SubscriptionInfo[] setupSubscribers() {
            return FragmentBase.this.setupSubscribers();
        }
    };

    public FragmentBase() {
        lifeCycle.addOnCreateView(new Action3<LayoutInflater, ViewGroup, Bundle>() {
            @Override
            public void call(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // The first view built is kept; later calls, even after onDestroyView, reuse the
                // same View, and onCreateContentView runs again only if it returned null.
                if (contentView == null)
                    contentView = onCreateContentView(inflater, container, savedInstanceState);
            }
        });
        // Runs during construction, so a subclass override sees its own fields not yet
        // initialized.
        attachedLifeCycle(lifeCycle);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lifeCycle.triggerOnCreateView(inflater, container, savedInstanceState);
        // Null when onCreateContentView returned null, which gives a fragment with no view.
        return contentView;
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
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        lifeCycle.notifyOnActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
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
    public final void onDestroy() {
        lifeCycle.notifyOnDestroy();
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        lifeCycle.notifyOnDestroyView();
        super.onDestroyView();
    }

    /**
     * Lets other code fire RESUME listeners outside the framework's onResume.
     */
    public void notifyOnResume() {
        lifeCycle.notifyOnResume();
    }

    /**
     * Lets other code fire PAUSE listeners outside the framework's onPause.
     */
    public void notifyOnPause() {
        lifeCycle.notifyOnPause();
    }

    protected void attachedLifeCycle(FragmentLifeCycle lifeCycle) {
    }

    /**
     * Invoked from the create-view listener whenever contentView is still null.
     */
    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }

    //region Start Activity For Result
    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent) {
        return startActivityForResult(intent, null, null);
    }

    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent, Action0 started) {
        return startActivityForResult(intent, started, null);
    }

    /**
     * The started callback comes before options here, the reverse of ActivityBase.
     */
    public Observable<Instrumentation.ActivityResult> startActivityForResult(final Intent intent, final Action0 started, final Bundle options) {
        return lifeCycle.startActivityForResult(intent, options, new Action3<Intent, Integer, Bundle>() {
            @Override
            public void call(Intent intent, Integer integer, Bundle bundle) {
                // Reaches Fragment's own start method with the allocated code; the result then
                // comes back through this class's onActivityResult into the lifecycle.
                FragmentBase.super.startActivityForResult(intent, integer, bundle);
                if (started != null)
                    started.call();
            }
        });
    }
    //endregion
}
