/*
 * Caches one measured view holder per header id for the header decorations. get creates, binds,
 * measures and lays out a header the first time its id is seen, then returns the same view on
 * later calls. isFirstInGroup decides which rows get a header by comparing a row's id with the one
 * before it.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import rx.functions.Func1;

/**
 * Header views of the header decorations, made and laid out once per header id.
 */
abstract class HeaderViewCache<VH extends RecyclerView.ViewHolder> {
    /**
     * A holder is bound only when it is created, so a header keeps the content bound for the first
     * row that asked for its id.
     */
    private final LongSparseArray<VH> _holders = new LongSparseArray<>();

    protected abstract VH create(ViewGroup parent);

    protected abstract void bind(VH holder, int position);

    View get(RecyclerView parent, long id, int position) {
        VH holder = _holders.get(id);
        if (holder == null) {
            holder = create(parent);
            bind(holder, position);
            View view = holder.itemView;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // The width is fixed to the list's width and the height is left free, so the header
            // takes its natural height.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // getChildMeasureSpec subtracts the list's padding and applies the view's own size
            // params, defaulting to full width and wrap height.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    params != null ? params.width : ViewGroup.LayoutParams.MATCH_PARENT);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            view.measure(childWidth, childHeight);
            // The view is never attached to the list, so it is measured and laid out by hand;
            // without this, getHeight and draw would see a zero size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            _holders.put(id, holder);
        }
        return holder.itemView;
    }

    /**
     * Whether the row at position starts a new group of the given header ids.
     */
    static boolean isFirstInGroup(int position, Func1<Integer, Long> headerId) {
        // Position 0 always starts a group; for ids [5, 5, 7], positions 0 and 2 start groups. The
        // boxed ids are compared with equals, not ==.
        return position == 0 || !headerId.call(position).equals(headerId.call(position - 1));
    }
}
