/*
 * Keeps a recycler adapter's shown list in step with its source. Each new source or filter value
 * queues a task that rebuilds the original and displayed lists and diffs the old displayed list
 * against the new one with DiffUtil. It then swaps the list and sends updates on the UI thread.
 * Subclasses supply the order through onSort and may override the filter, identity, content and
 * diff hooks, which the base adapter reaches through applySort and applyFilter. Each finished
 * update is published on onDataSourceChanged, and a task completes only after its UI work has run.
 */
package drataren.android.common.ui.recyclerView.adapter;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListUpdateCallback;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;
import drataren.android.utils.queueTask.QueueTask;
import drataren.android.utils.queueTask.TaskItem;
import drataren.android.utils.thread.ThreadHelper;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

public abstract class DetectChangesRecyclerAdapter<T extends DetectableChange, VH extends RecyclerViewHolder<T>>
        extends RecyclerAdapter<T, VH> {

    /**
     * When set, this receives the DiffUtil updates in place of the adapter itself.
     */
    private ListUpdateCallback _notifyHandler;
    /**
     * Set on each dataSource call, but read when the queued task runs rather than when it is
     * queued.
     */
    private boolean _enableDiff = true;

    protected final QueueTask<TaskItem> queueTask = new QueueTask<>();

    //<editor-fold desc="OBSERVABLE">

    private final PublishSubject<Collection<T>> _obsDataSourceChanged = PublishSubject.create();
    public final Observable<Collection<T>>      onDataSourceChanged   = _obsDataSourceChanged.asObservable();

    //</editor-fold>

    //<editor-fold desc="SETTERS">

    @Override
    public void filter(String value) {
        // A repeat of the current value, or a missing filter function, leaves the list untouched;
        // two nulls count as equal.
        if (!Objects.equals(this.filterValue, value) && funcFilter != null) {
            this.filterValue = value;
            // Passing the stored originalData makes _refresh skip rebuilding it and only refilter.
            _refresh(originalData);
        }
    }

    @Override
    public void dataSource(Collection<T> collection) {
        // Large sources skip diffing: 1500 items gives false, so the update falls back to
        // notifyDataSetChanged. A null source keeps diffing if enableDiff allows it.
        _enableDiff = (collection == null || collection.size() < 1000) && enableDiff();
        _refresh(collection);
    }

    public void setNotifyHandler(ListUpdateCallback handler) {
        _notifyHandler = handler;
    }

    //</editor-fold>

    //<editor-fold desc="FUNCTIONS">

    protected abstract int onSort(T lhs, T rhs);

    protected boolean isMatchedFilter(T data, String filterValue) {
        return true;
    }

    protected boolean areItemsTheSame(T oldObject, T newObject) {
        return Objects.equals(oldObject, newObject);
    }

    protected boolean areContentsTheSame(T oldObject, T newObject) {
        // Contents match when getLastChanged values are equal; no other fields are compared.
        return Objects.equals(oldObject.getLastChanged(), newObject.getLastChanged());
    }

    protected boolean enableDiff() {
        return true;
    }

    @Override
    protected final Comparator<T> applySort() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return onSort(lhs, rhs);
            }
        };
    }

    @Override
    protected final Func2<T, String, Boolean> applyFilter() {
        return new Func2<T, String, Boolean>() {
            @Override
            public Boolean call(T data, String filterValue) {
                return isMatchedFilter(data, filterValue);
            }
        };
    }


    private void _refresh(Collection<T> originalData) {
        final Collection<T> items        = originalData;
        // Compared by reference, so this is true only for the very collection instance already
        // stored, which is what filter passes.
        final boolean       isFilterData = (this.originalData == originalData);

        queueTask.add(new TaskItem() {
            @Override
            public <E> Observable<E> execute() {
                return Observable.create(new Observable.OnSubscribe<E>() {
                    @Override
                    public void call(final Subscriber<? super E> subscriber) {
                        if (!isFilterData) {
                            // A new source is turned into originalData inside the queued task, not
                            // at call time.
                            DetectChangesRecyclerAdapter.this.originalData = onBuildOriginalData(items);
                        }

                        final List<T> newItems = onBuildDisplayedData(DetectChangesRecyclerAdapter.this.originalData);
                        // There is no diff when diffing is disabled or nothing was shown before;
                        // an empty old list gets a full notifyDataSetChanged instead.
                        final DiffUtil.DiffResult diffResult =
                                _enableDiff && !displayedData.isEmpty() ? _detectChanges(displayedData,
                                        newItems) : null;

                        ThreadHelper.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Swapped before updates are dispatched so that item counts and
                                // bindings read the new list.
                                displayedData = newItems;

                                if (diffResult == null) {
                                    notifyDataSetChanged();
                                } else if (_notifyHandler != null) {
                                    diffResult.dispatchUpdatesTo(_notifyHandler);
                                } else {
                                    diffResult.dispatchUpdatesTo(DetectChangesRecyclerAdapter.this);
                                }

                                _obsDataSourceChanged.onNext(displayedData);

                                // Ends this task only after the list swap, the notifications and
                                // the event have run.
                                subscriber.onCompleted();
                            }
                        });
                    }
                });
            }
        });
    }

    private DiffUtil.DiffResult _detectChanges(final List<T> oldItems, final List<T> newItems) {
        // A raw reference lets the Callback call the adapter's overridable hooks instead of its
        // own methods of the same name.
        final DetectChangesRecyclerAdapter me = this;
        return DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // A null list counts as size 0.
                return oldItems == null ? 0 : oldItems.size();
            }

            @Override
            public int getNewListSize() {
                return newItems == null ? 0 : newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return me.areItemsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return me.areContentsTheSame(oldItems.get(oldItemPosition), newItems.get(newItemPosition));
            }
        });
    }

    //</editor-fold>

}
