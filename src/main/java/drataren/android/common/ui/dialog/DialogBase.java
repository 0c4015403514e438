/*
 * Builds a title-less dialog around one inflated layout and keeps its SubscriptionInfo items
 * subscribed from onStart to onStop. The items come from setupSubscribers at the first start and
 * are reused on later shows; if it returns null, it is asked again at the next start.
 */
package drataren.android.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;

/**
 * A dialog showing one layout, with no title. Its SubscriptionInfo items are subscribed while it
 * shows.
 */
public abstract class DialogBase extends Dialog {
    private SubscriptionInfo[] _subscribers;
    protected final View mainView;

    public DialogBase(Context context, int layoutId) {
        super(context);
        // Android requires a window feature to be requested before setContentView, or the dialog
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mainView);
        Window window = getWindow();
        // isFullScreen is called from the constructor, so an override can't rely on its subclass's
        // fields, which are not set yet.
        if (window != null && isFullScreen())
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (_subscribers == null)
            _subscribers = setupSubscribers();
        if (_subscribers != null)
            for (SubscriptionInfo subscriber : _subscribers)
                if (subscriber != null)
                    subscriber.subscribe();
    }

    @Override
    protected void onStop() {
        if (_subscribers != null)
            for (SubscriptionInfo subscriber : _subscribers)
                if (subscriber != null)
                    subscriber.unsubscribe();
        super.onStop();
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected SubscriptionInfo[] setupSubscribers() {
        return null;
    }
}
