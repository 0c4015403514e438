/*
 * Adds item selection to the header-and-footer adapter. Each bound row's check box is shown only
 * in selection mode and is wired to add or remove that row's item. Leaving selection mode empties
 * the set and reports this with a null item.
 */
package drataren.android.common.ui.recyclerView.viewHolder;

import java.util.HashSet;

import drataren.android.common.ui.recyclerView.adapter.DetectableChange;
import drataren.android.common.ui.recyclerView.adapter.HeaderAndFooterRecyclerAdapter;

import android.view.View;

import rx.functions.Action1;
import rx.functions.Action3;

/**
 * An adapter of people rows that can select items: in selection mode each row shows its check
 * box, and checking it adds the item to selectedItems and calls onSelectionChanged with
 * (adapter, item, selectedItems).
 */
public abstract class GeneralRecyclerAdapter<T extends DetectableChange, VH extends RecyclerViewHolder<T>>
        extends HeaderAndFooterRecyclerAdapter<T, VH> {
    /**
     * A HashSet matches items by equals and hashCode, so those of T decide whether a rebound row
     * shows as checked.
     */
    public final HashSet<T> selectedItems = new HashSet<>();
    private final Action3<Object, T, HashSet<T>> _onSelectionChanged;
    private boolean _selectionMode;

    public GeneralRecyclerAdapter(Action3<Object, T, HashSet<T>> onSelectionChanged, boolean selectionMode) {
        _onSelectionChanged = onSelectionChanged;
        _selectionMode = selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        _selectionMode = selectionMode;
        // The listener hears of the clearing only when something was selected; null stands for no
        // single item.
        if (!selectionMode && !selectedItems.isEmpty()) {
            selectedItems.clear();
            if (_onSelectionChanged != null)
                _onSelectionChanged.call(this, null, selectedItems);
        }
        // A full refresh, so every row shows or hides its check box.
        notifyDataSetChanged();
    }

    @Override
    protected void onBindDataViewHolder(VH holder, int position) {
        super.onBindDataViewHolder(holder, position);
        if (!(holder instanceof GeneralRecyclerViewHolder))
            return;

        // position is already a data index here, as the superclass passes it, so getItem reads the
        // same list the row was bound from.
        final T item = getItem(position);
        GeneralRecyclerViewHolder.SelectionBox box = ((GeneralRecyclerViewHolder) holder).chkSelected;
        if (box == null)
            return;
        if (box.getView() != null)
            box.getView().setVisibility(_selectionMode ? View.VISIBLE : View.GONE);
        // bind sets the stored state without calling the listener, then attaches a new one that
        // holds this row's item. This way a recycled holder never reports the item it showed
        // before.
        box.bind(selectedItems.contains(item), new Action1<Boolean>() {
            @Override
            public void call(Boolean checked) {
                if (checked)
                    selectedItems.add(item);
                else
                    selectedItems.remove(item);
                if (_onSelectionChanged != null)
                    _onSelectionChanged.call(GeneralRecyclerAdapter.this, item, selectedItems);
            }
        });
    }
}
