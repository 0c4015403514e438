/*
 * Reserves space above the first row of each header group and paints the cached header there. The
 * topmost visible row always gets its group's header pinned at the top of the list. That pinned
 * header slides up as the next group's first row arrives. Headers come from a HeaderViewCache
 * keyed by the adapter's header id.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import rx.functions.Func1;

/**
 * Draws the header of each group of rows above its first row; the header of the top group stays
 * pinned at the top until the next group's header pushes it away.
 */
public class StickyHeaderDecoration<VH extends RecyclerView.ViewHolder> extends RecyclerView.ItemDecoration {
    private final StickyHeaderAdapter<VH> _adapter;
    private final Func1<Integer, Long> _headerId;
    /**
     * Views are cached per header id, so the pinned header and an in-list header with the same id
     * share one view.
     */
    private final HeaderViewCache<VH> _cache;

    public StickyHeaderDecoration(final StickyHeaderAdapter<VH> adapter) {
        _adapter = adapter;
        _headerId = new Func1<Integer, Long>() {
            @Override
            public Long call(Integer position) {
                return adapter.getHeaderId(position);
            }
        };
        _cache = new HeaderViewCache<VH>() {
            @Override
            protected VH create(ViewGroup parent) {
                return adapter.onCreateHeaderViewHolder(parent);
            }

            @Override
            protected void bind(VH holder, int position) {
                adapter.onBindHeaderViewHolder(holder, position);
            }
        };
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only group starts get an offset, equal to their header's measured height.
        if (position != RecyclerView.NO_POSITION && HeaderViewCache.isFirstInGroup(position, _headerId))
            outRect.top = _cache.get(parent, _adapter.getHeaderId(position), position).getHeight();
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Used to skip child positions that fall outside the adapter's current item count.
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child always gets a header, even mid-group, which makes it the
            // pinned one; other children get one only if they start a group.
            if (position == RecyclerView.NO_POSITION || (i > 0 && !HeaderViewCache.isFirstInGroup(position, _headerId)))
                continue;

            View header = _cache.get(parent, _adapter.getHeaderId(position), position);
            // Clamping to 0 pins the header: a row at -30 with a 50 px header would put it at -80,
            // so it is held at 0.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0) {
                // The pinned header moves up when the next group's first row reaches it.
                for (int j = 1; j < parent.getChildCount(); j++) {
                    View next = parent.getChildAt(j);
                    int nextPosition = parent.getChildAdapterPosition(next);
                    // Finds the first visible row whose header id differs from the pinned row's.
                    if (nextPosition != RecyclerView.NO_POSITION && nextPosition < count
                            && _adapter.getHeaderId(nextPosition) != _adapter.getHeaderId(position)) {
                        // That row's own header sits at next.getTop() - h, so the pinned header's
                        // bottom meets it at next.getTop() - 2h; with h = 50 and next at 80, top
                        // becomes -20.
                        top = Math.min(top, next.getTop() - 2 * header.getHeight());
                        break;
                    }
                }
            }
            canvas.save();
            // Headers are laid out at (0, 0), so the canvas is moved to the list's left padding
            // and the computed top.
            canvas.translate(parent.getPaddingLeft(), top);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
