/*
 * Adds paging to the list view, driven by the scroll position and by pull-to-refresh, on an
 * adapter that can hold a header and a footer. When scrolling stops and the last adapter item is
 * visible, it starts the action from onNextAction, while pull-to-refresh starts onPreviousAction.
 * At each idle stop it records in _scrollType whether the list rests at the end, at the start or
 * at neither, and reports that to an optional scroll action. Programmatic scrolls from scrollToTop
 * and scrollToEnd skip that report once. Chainable setters return this so the header, footer,
 * indicator and swipe layout can be attached after construction.
 */
package drataren.android.common.infrastructure.subscriptionInfo;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import drataren.android.common.ui.LoadingIndicator;
import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;
import drataren.android.redux.actions.ActionBase;

import rx.functions.Action1;
import rx.functions.Action2;

public abstract class PagingDataView<T extends DetectableChange> extends ListDataView<T> {
    protected SwipeRefreshLayout _swipeRefreshLayout;
    protected View _header;
    protected View _footer;
    /**
     * Cleared by scrollToTop and scrollToEnd so the next qualifying idle stop does not call
     * _scrollAction. The scroll listener sets it back to true.
     */
    protected boolean _isScrollByUser = true;
    protected Action1<ScrollType> _scrollAction;
    /**
     * Starts as the constructor's value, and the listener recomputes it at every idle stop that
     * has data.
     */
    protected ScrollType _scrollType;

    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scroll) {
        super(recyclerView, adapter);
        _init(adapter, scroll);
    }

    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scroll, LinearLayoutManager linearLayoutManager) {
        super(null, recyclerView, adapter, linearLayoutManager);
        _init(adapter, scroll);

    }

    public PagingDataView(RecyclerView recyclerView, HeaderAndFooterRecyclerAdapter<T, ?> adapter) {
        this(recyclerView, adapter, ScrollType.NONE);
    }

    /**
     * Runs after the super constructor has set the layout manager and adapter. The listener relies
     * on both, and it dereferences linearLayoutManager without a null check.
     */
    private void _init(final HeaderAndFooterRecyclerAdapter<T, ?> adapter, ScrollType scroll) {
        _scrollType = scroll;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                // Acts only when scrolling has settled and the adapter has data. An empty list
                // never triggers paging or callbacks, and _scrollType keeps its old value.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getDataCount() > 0) {
                    _scrollType = ScrollType.NONE;

                    // The last adapter position is getItemCount() - 1, so with 20 items it is 19.
                    // The end check runs first: a short list showing both its first and last item
                    // becomes LAST and loads the next page.
                    if (linearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        startAction(onNextAction()); // auto loading

                        _scrollType = ScrollType.LAST;
                    } else if (linearLayoutManager.findFirstVisibleItemPosition() == 0) {
                        _scrollType = ScrollType.FIRST;
                    }

                    if (_isScrollByUser && _scrollAction != null) {
                        _scrollAction.call(_scrollType);
                    }

                    // Reset only on idle stops that have data. If a programmatic scroll ends on an
                    // empty list, the flag stays false until the next such stop.
                    _isScrollByUser = true;
                }
            }});
    }

    @Override
    public void subscribe() {
        super.subscribe();
        // Stops a refresh spinner that is still running when the view subscribes again.
        if(_swipeRefreshLayout != null && _swipeRefreshLayout.isRefreshing()) {
            _swipeRefreshLayout.setRefreshing(false);
        }
    }

    public PagingDataView<T> loadingIndicator(LoadingIndicator loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
        return this;
    }

    public PagingDataView<T> swipeRefreshLayout(final SwipeRefreshLayout swipeRefreshLayout) {
        if(swipeRefreshLayout != null) {
            // The refresh callback stops the spinner when the action ends, whether it succeeds or
            // fails. A null argument clears the field and registers no listener.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startAction(onPreviousAction(), new Action2<Boolean, Throwable>() {
                        @Override
                        public void call(Boolean request, Throwable throwable) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            });
        }

        this._swipeRefreshLayout = swipeRefreshLayout;
        return this;
    }

    public PagingDataView<T> header(View header) {
        _header = header;
        if(adapter != null) {
            ((HeaderAndFooterRecyclerAdapter)adapter).setHeader(header);
        }

        return  this;
    }

    public PagingDataView<T> footer(int footerResId) {
        // Inflates with the RecyclerView as the parent so the layout params resolve, without
        // attaching it, so the adapter decides where the footer goes.
        return  footer(LayoutInflater.from(recyclerView.getContext()).inflate(footerResId, recyclerView, false));
    }

    public PagingDataView<T> footer(View footer) {
        _footer = footer;
        if(adapter != null) {
            ((HeaderAndFooterRecyclerAdapter)adapter).setFooter(_footer);
        }
        return  this;
    }

    public int getDataCount() {
        return ((HeaderAndFooterRecyclerAdapter)adapter).getDataCount();
    }

    @Override
    public void scrollToTop() {
        // Replaces the base's instant jump with a smooth scroll and marks it as not user-driven,
        // so the resulting stop is not reported.
        _isScrollByUser = false;

        recyclerView.smoothScrollToPosition(0);
    }

    public void scrollToEnd() {
        _isScrollByUser = false;

        // The target passed is getItemCount(), not the last index.
        recyclerView.smoothScrollToPosition(adapter.getItemCount());
    }

    /**
     * Uses the same test the scroll listener uses to trigger auto loading.
     */
    public boolean isSelectAtLast() {
        return linearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1;
    }

    public boolean isSelectAtFirst() {
        return linearLayoutManager.findFirstVisibleItemPosition() == 0;
    }

    public boolean hasHeader() {
        return _header != null;
    }

    public ScrollType getScrollType() {
        return _scrollType;
    }

    public void setScrollAction(Action1<ScrollType> scrollAction) {
        this._scrollAction = scrollAction;
    }


    /**
     * Subclasses supply the action to start: onNextAction when the end is reached and
     * onPreviousAction on pull-to-refresh.
     */
    protected abstract ActionBase onNextAction();
    protected abstract ActionBase onPreviousAction();

    public enum ScrollType {
        NONE,
        LAST,
        FIRST
    }
}
