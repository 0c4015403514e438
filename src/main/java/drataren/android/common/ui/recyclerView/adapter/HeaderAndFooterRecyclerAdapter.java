/*
 * Maps adapter positions onto the displayed data by keeping slot 0 for the header and the last
 * slot for the footer, whenever each is set. Detected changes come in data positions and are
 * shifted by _adapterPosition, and binds are shifted back by _dataPosition. The header and footer
 * views sit inside FrameLayout holders made per view type. A view can have only one parent, so
 * binding moves it into whichever holder is being bound.
 */
package drataren.android.common.ui.recyclerView.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ListUpdateCallback;

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder;

/**
 * A change-detecting adapter with an optional header view before the data rows and footer view
 * after them. Subclasses create and bind data rows by data position.
 */
public abstract class HeaderAndFooterRecyclerAdapter<T extends DetectableChange, VH extends RecyclerViewHolder<T>>
        extends DetectChangesRecyclerAdapter<T, VH> {
    /**
     * The two most negative ints keep the fixed types apart from the types onGetItemViewType
     * returns, which default to 0.
     */
    protected static final int TYPE_HEADER = Integer.MIN_VALUE;
    protected static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;

    private View _header;
    private View _footer;

    public HeaderAndFooterRecyclerAdapter() {
        // Detected changes come in data positions; with a header the rows sit one further down.
        setNotifyHandler(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(_adapterPosition(position), count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(_adapterPosition(position), count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(_adapterPosition(fromPosition), _adapterPosition(toPosition));
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(_adapterPosition(position), count, payload);
            }
        });
    }

    /**
     * Setting or clearing the header moves every data row by one, so only a full refresh keeps the
     * positions right.
     */
    public void setHeader(View header) {
        _header = header;
        notifyDataSetChanged();
    }

    public void setFooter(View footer) {
        _footer = footer;
        notifyDataSetChanged();
    }

    public int getDataCount() {
        return displayedData.size();
    }

    @Override
    public int getItemCount() {
        // Example: 5 data rows with both views give 7 items, with the header at 0 and the footer
        // at 6.
        return getDataCount() + (_header != null ? 1 : 0) + (_footer != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (_header != null && position == 0)
            return TYPE_HEADER;
        if (_footer != null && position == getItemCount() - 1)
            return TYPE_FOOTER;
        // Example: with a header, adapter position 3 reads data index 2.
        return onGetItemViewType(displayedData.get(_dataPosition(position)));
    }

    @SuppressWarnings("unchecked")
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is an empty-able FrameLayout wrapper; the header or footer is put into it
        // again at bind time.
        if (viewType == TYPE_HEADER)
            return (VH) new FixedViewHolder<T>(_wrap(parent, _header));
        if (viewType == TYPE_FOOTER)
            return (VH) new FixedViewHolder<T>(_wrap(parent, _footer));
        return onCreateDataViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER || type == TYPE_FOOTER) {
            View view = type == TYPE_HEADER ? _header : _footer;
            ViewGroup frame = (ViewGroup) holder.itemView;
            // A recycled holder may hold the other fixed view or an emptied frame. The view is
            // taken from its earlier parent first, because Android throws when a child that
            // already has a parent is added.
            if (frame.getChildCount() == 0 || frame.getChildAt(0) != view) {
                frame.removeAllViews();
                if (view.getParent() instanceof ViewGroup)
                    ((ViewGroup) view.getParent()).removeView(view);
                frame.addView(view);
            }
            return;
        }
        onBindDataViewHolder(holder, _dataPosition(position));
    }

    protected int onGetItemViewType(T item) {
        return 0;
    }

    protected void onBindDataViewHolder(VH holder, int position) {
        holder.bindData(position, displayedData);
    }

    protected abstract VH onCreateDataViewHolder(ViewGroup parent, int viewType);

    /**
     * With a header, adapter position 1 is data index 0; without one, the positions match.
     */
    private int _dataPosition(int position) {
        return _header != null ? position - 1 : position;
    }

    private int _adapterPosition(int position) {
        return _header != null ? position + 1 : position;
    }

    private static View _wrap(ViewGroup parent, View view) {
        if (view.getParent() instanceof ViewGroup)
            ((ViewGroup) view.getParent()).removeView(view);
        FrameLayout frame = new FrameLayout(parent.getContext());
        // The frame fills the row's width and is as tall as its content.
        frame.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        frame.addView(view);
        return frame;
    }

    private static class FixedViewHolder<T> extends RecyclerViewHolder<T> {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
