/*
 * Binds a collection of change-detecting items to a RecyclerView through a
 * DetectChangesRecyclerAdapter and a LinearLayoutManager. New data arrives in onDataChanging,
 * which passes it to the adapter and hides the optional loading indicator once there is something
 * to show. The adapter's onDataSourceChanged stream then calls onDataChanged, an empty hook that
 * subclasses can override. A finished action also hides the indicator before the base class
 * handles it.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collection;

import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.redux.actions.ActionBase;
import drataren.android.utils.helper.CollectionHelper;

import rx.functions.Action1;

public abstract class ListDataView<T extends DetectableChange> extends DataView<Collection<T>> {
    protected final LinearLayoutManager linearLayoutManager;
    /**
     * Not final, so a subclass can attach an indicator after construction. It may be null, and
     * every use goes through _hideLoadingIndicator, which checks for null.
     */
    protected LoadingIndicator loadingIndicator;
    protected final RecyclerView recyclerView;
    protected final DetectChangesRecyclerAdapter<T,?> adapter;

    public ListDataView(RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter) {
        this(null, recyclerView, adapter);
    }

    public ListDataView(LoadingIndicator loadingIndicator, RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter) {
        // Builds the layout manager from the RecyclerView's context, so recyclerView must be
        // non-null here.
        this(loadingIndicator, recyclerView, adapter, new LinearLayoutManager(recyclerView.getContext()));
    }

    public ListDataView(LoadingIndicator loadingIndicator, RecyclerView recyclerView, DetectChangesRecyclerAdapter<T, ?> adapter, LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
        this.loadingIndicator = loadingIndicator;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        // Errors on this stream are only printed, and onDataChanged is not called for them.
        adapter.onDataSourceChanged.subscribe(new Action1<Collection<T>>() {
            @Override
            public void call(Collection<T> dataSource) {
                onDataChanged(dataSource);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

        recyclerView.setLayoutManager(linearLayoutManager);
        // A cache size of 0 sends views scrolled off screen straight back to the pool, so they are
        // rebound when they come back into view.
        recyclerView.setItemViewCacheSize (0);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDataChanging(Collection<T> data) {
        // Empty data leaves the indicator showing but is still passed on, so the list is emptied.
        if (!CollectionHelper.isEmpty(data)) {
            _hideLoadingIndicator();
        }

        adapter.dataSource(data);
    }

    @Override
    protected void onActionExecuted(ActionBase action, Throwable throwable) {
        // Hides the indicator on both success and error, so it does not stay up when an action
        // brings no data.
        _hideLoadingIndicator();
        super.onActionExecuted(action, throwable);
    }

    /**
     * Hook run from the adapter's onDataSourceChanged subscription, after the adapter has taken
     * the new data.
     */
    protected void onDataChanged(Collection<T> data){

    }

    public void filter(String text) {
        adapter.filter(text);
    }
    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public void scrollToTop(){
        this.scrollToPosition(0);
    }

    public void scrollToPosition(int position){
        // Guards against a null manager passed to the four-argument constructor.
        if(linearLayoutManager == null)
            return;

        linearLayoutManager.scrollToPosition(position);
    }

    public int findFirstVisibleItemPosition(){
        // Returns -1 without a manager, which matches RecyclerView.NO_POSITION, the value the
        // manager itself returns when nothing is visible.
        if(linearLayoutManager == null)
            return -1;

        return linearLayoutManager.findFirstVisibleItemPosition();
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private void _hideLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.hideIndicator();
        }
    }
}
