/*
 * Inflates a row layout and keeps its root view and adapter. Subclasses find their child views in
 * onInitialize and fill them in bindData.
 */
package drataren.workmates.shared.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of a ListAdapter, inflated from resId.
 */
public abstract class ListItemViewHolder<T> {
    public final View itemView;
    protected final ListAdapterBase<T> _adapter;

    public ListItemViewHolder(ListAdapterBase<T> adapter, ViewGroup parent, int resId) {
        _adapter = adapter;
        // With attachToRoot false, the parent supplies only layout params; the list adds the row
        // itself.
        itemView = LayoutInflater.from(parent.getContext()).inflate(resId, parent, false);
        // Runs inside the base constructor, before a subclass's own field initializers, so those
        // fields are still unset here.
        onInitialize();
    }

    protected View _findViewById(int id) {
        return itemView.findViewById(id);
    }

    protected abstract void onInitialize();

    public abstract void bindData(int position);
}
