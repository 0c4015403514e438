/*
 * Decorates a list whose rows carry two nested group ids. Headers are made and sized once per id
 * through two HeaderViewCaches. getItemOffsets reserves space above a row that starts a group.
 * onDrawOver then paints the cached views into that space, placing the sub-header first and the
 * header directly above it. Group starts are found by comparing a row's id with the previous row's
 * id.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import rx.functions.Func1;

/**
 * Draws a header above the first row of each header group and a sub-header at the first row of
 * each sub-group. Inline sub-headers are drawn over the start of their row without taking space;
 * otherwise they sit between the header and the row.
 */
public class DoubleHeaderDecoration extends RecyclerView.ItemDecoration {
    private final DoubleHeaderAdapter _adapter;
    /**
     * When true, the sub-header is painted over the top of its row and gets no offset of its own.
     */
    private final boolean _subHeaderInline;
    /**
     * Adapter id lookups wrapped as functions so the shared isFirstInGroup check can compare
     * neighbours.
     */
    private final Func1<Integer, Long> _headerId;
    private final Func1<Integer, Long> _subHeaderId;
    private final HeaderViewCache<RecyclerView.ViewHolder> _headers;
    private final HeaderViewCache<RecyclerView.ViewHolder> _subHeaders;

    /**
     * The adapter is raw, so the holder types cannot be checked and every cache works on plain
     * ViewHolders.
     */
    @SuppressWarnings("unchecked")
    public DoubleHeaderDecoration(final DoubleHeaderAdapter adapter, boolean subHeaderInline) {
        _adapter = adapter;
        _subHeaderInline = subHeaderInline;
        _headerId = new Func1<Integer, Long>() {
            @Override
            public Long call(Integer position) {
                return adapter.getHeaderId(position);
            }
        };
        _subHeaderId = new Func1<Integer, Long>() {
            @Override
            public Long call(Integer position) {
                return adapter.getSubHeaderId(position);
            }
        };
        _headers = new HeaderViewCache<RecyclerView.ViewHolder>() {
            @Override
            protected RecyclerView.ViewHolder create(ViewGroup parent) {
                return adapter.onCreateHeaderHolder(parent);
            }

            @Override
            protected void bind(RecyclerView.ViewHolder holder, int position) {
                adapter.onBindHeaderHolder(holder, position);
            }
        };
        _subHeaders = new HeaderViewCache<RecyclerView.ViewHolder>() {
            @Override
            protected RecyclerView.ViewHolder create(ViewGroup parent) {
                return adapter.onCreateSubHeaderHolder(parent);
            }

            @Override
            protected void bind(RecyclerView.ViewHolder holder, int position) {
                adapter.onBindSubHeaderHolder(holder, position);
            }
        };
    }

    /**
     * Zero unless the row starts a header group; the header view is made and measured on first
     * use.
     */
    private int _headerHeight(RecyclerView parent, int position) {
        return HeaderViewCache.isFirstInGroup(position, _headerId)
                ? _headers.get(parent, _adapter.getHeaderId(position), position).getHeight() : 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        int top = _headerHeight(parent, position);
        // Example: a row starting both groups with a 40 px header and 24 px sub-header gets 64 px
        // of top offset, or only 40 px when inline.
        if (!_subHeaderInline && HeaderViewCache.isFirstInGroup(position, _subHeaderId))
            top += _subHeaders.get(parent, _adapter.getSubHeaderId(position), position).getHeight();
        // Rows inside a group get 0, so only group starts are pushed down.
        outRect.top = top;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;

            // child.getTop() is below the reserved offset, so headers are drawn upward from here.
            int subTop = child.getTop();
            if (HeaderViewCache.isFirstInGroup(position, _subHeaderId)) {
                View subHeader = _subHeaders.get(parent, _adapter.getSubHeaderId(position), position);
                // With the 64 px example and a row at top 200, the sub-header goes at 176 and the
                // header at 136; inline, the sub-header sits at 200 and the header at 160.
                if (!_subHeaderInline) subTop -= subHeader.getHeight();
                _draw(canvas, parent, subHeader, subTop);
            }
            if (HeaderViewCache.isFirstInGroup(position, _headerId)) {
                View header = _headers.get(parent, _adapter.getHeaderId(position), position);
                // Positioned from subTop, so the header always lands directly above the sub-header
                // when both start at this row.
                _draw(canvas, parent, header, subTop - header.getHeight());
            }
        }
    }

    private void _draw(Canvas canvas, RecyclerView parent, View view, int top) {
        canvas.save();
        // Cached views are laid out at (0, 0), so the canvas is shifted to the list's left padding
        // and the row's top.
        canvas.translate(parent.getPaddingLeft(), top);
        view.draw(canvas);
        // Restoring undoes the translate before the next header or any later decoration draws.
        canvas.restore();
    }
}
