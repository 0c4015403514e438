package drataren.workmates.shared.ui;

import android.view.View;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;

/**
 * The "load more" footer of a list: it binds the footer view once, then shows each value of its
 * data source (whether more items are loading).
 */
public abstract class MoreItemsDataView<T> extends DataView<T> {
    protected final View view;

    public MoreItemsDataView(View view) {
        this.view = view;
        onInitialize(view);
    }

    protected abstract void onInitialize(View view);

    /**
     * Shows or hides the loading state directly; footers with a loading indicator override it.
     */
    public void showLoading(boolean doIt) {
    }
}
