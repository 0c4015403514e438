/*
 * Keeps two lists: originalData, a copy of the last data source, and displayedData, rebuilt from
 * it whenever the source or the filter value changes. The filter and sort come from the
 * applyFilter and applySort hooks, read once in the constructor. Each rebuild ends with a full
 * notifyDataSetChanged.
 */
package drataren.android.common.ui.recyclerView.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;

import rx.functions.Func2;

/**
 * An adapter over a data source: the shown list is the source, filtered by the filter value and
 * sorted.
 */
public abstract class RecyclerAdapter<T, VH extends RecyclerViewHolder<T>> extends RecyclerView.Adapter<VH> {
    protected Collection<T> originalData = new ArrayList<>();
    protected List<T> displayedData = new ArrayList<>();
    protected String filterValue;
    protected Func2<T, String, Boolean> funcFilter;
    protected Comparator<T> comparator;

    public RecyclerAdapter() {
        // These hooks run inside the superclass constructor, so an override can't rely on its own
        // class's fields.
        funcFilter = applyFilter();
        comparator = applySort();
    }

    public void dataSource(Collection<T> collection) {
        // Because a copy is kept, later changes to the caller's collection don't show until
        // dataSource is called again.
        originalData = onBuildOriginalData(collection);
        displayedData = onBuildDisplayedData(originalData);
        notifyDataSetChanged();
    }

    public void filter(String value) {
        filterValue = value;
        displayedData = onBuildDisplayedData(originalData);
        notifyDataSetChanged();
    }

    public String getFilterValue() {
        return filterValue;
    }

    public T getItem(int position) {
        return displayedData.get(position);
    }

    @Override
    public int getItemCount() {
        return displayedData.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bindData(position, displayedData);
    }

    protected Collection<T> onBuildOriginalData(Collection<T> source) {
        return source == null ? new ArrayList<T>() : new ArrayList<>(source);
    }

    protected List<T> onBuildDisplayedData(Collection<T> source) {
        List<T> result = new ArrayList<>();
        if (source != null) {
            for (T item : source)
                if (funcFilter == null || Boolean.TRUE.equals(funcFilter.call(item, filterValue)))
                    result.add(item);
        }
        // Collections.sort is stable, so items the comparator ties keep the source's order.
        if (comparator != null)
            Collections.sort(result, comparator);
        return result;
    }

    protected Comparator<T> applySort() {
        return null;
    }

    protected Func2<T, String, Boolean> applyFilter() {
        return null;
    }
}
