/*
 * Serves a ListView from the adapter's own copy of the items. getView reuses the holder stored in
 * a recycled row's tag, or creates one through onCreateViewHolder, then binds it by position.
 */
package drataren.workmates.shared.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over a list of items; rows are made by onCreateViewHolder and reused through
 * their holder.
 */
public abstract class ListAdapter<T, VH extends ListItemViewHolder<T>> extends ListAdapterBase<T> {
    private final List<T> _items = new ArrayList<>();

    protected ListAdapter(Context context) {
        super(context);
    }

    public void setItems(Collection<T> items) {
        // Copies into the adapter's own list, so later changes to the caller's collection are not
        // seen. A null collection leaves the list empty.
        _items.clear();
        if (items != null) _items.addAll(items);
        notifyDataSetChanged();
    }

    protected abstract VH onCreateViewHolder(int viewType, ViewGroup parent);

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public T getItem(int position) {
        // Out-of-range positions give null instead of throwing.
        return position >= 0 && position < _items.size() ? _items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with its item across setItems.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row carries its holder in its tag. A view without a holder in its tag gets a
        // new one.
        VH holder = convertView != null ? (VH) convertView.getTag() : null;
        if (holder == null) {
            holder = onCreateViewHolder(getItemViewType(position), parent);
            holder.itemView.setTag(holder);
        }
        holder.bindData(position);
        return holder.itemView;
    }
}
