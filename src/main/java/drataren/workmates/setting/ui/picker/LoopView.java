/*
 * Draws a vertical wheel of text and turns finger drags into selection changes. Touch moves add up
 * into a pixel offset. _moveByOffset converts whole rows of that offset into index steps, wrapping
 * or clamping the index, notifies the listener and keeps the remainder. On release it rounds to
 * the nearest row and resets the offset to zero. onDraw paints the rows around _selected, shifted
 * by the offset, and uses the center paint only for the middle row once it has settled.
 */
package drataren.workmates.setting.ui.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: drag up or down to turn it, the middle row is the selected one. It wraps
 * around from the last item to the first unless setNotLoop was called.
 */
public class LoopView extends View {
    /**
     * The view is measured to show 5 rows. onDraw paints one extra row above and below so partly
     * scrolled rows fill the edges.
     */
    private static final int VISIBLE_ROWS = 5;

    private final Paint _paintCenter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _paintOuter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> _items = new ArrayList<>();
    private LoopListener _listener;
    private boolean _isLoop = true;
    private int _selected;
    private float _offset;
    private float _lastY;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paintCenter.setColor(Color.BLACK);
        _paintCenter.setTextAlign(Paint.Align.CENTER);
        _paintOuter.setColor(Color.GRAY);
        _paintOuter.setTextAlign(Paint.Align.CENTER);
        setTextSize(20);
    }

    public void setTextSize(float size) {
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        _paintCenter.setTextSize(px);
        // Outer rows use 80% of the center size, e.g. 16 sp when the center is 20 sp.
        _paintOuter.setTextSize(px * 0.8f);
        // Row height depends on the text size and the measured height depends on row height, so
        // layout has to run again.
        requestLayout();
    }

    public void setNotLoop() {
        _isLoop = false;
    }

    public void setListener(LoopListener listener) {
        _listener = listener;
    }

    public void setArrayList(List<String> items) {
        // A null list becomes empty. _selected is kept as it was; setInitPosition checks its
        // bounds against the current list, so it belongs after this call.
        _items = items == null ? new ArrayList<String>() : items;
        invalidate();
    }

    /**
     * A position outside the items (e.g. -1 from a failed lookup) is ignored.
     */
    public void setInitPosition(int position) {
        if (position < 0 || position >= _items.size())
            return;
        _selected = position;
        invalidate();
    }

    public int getSelectedItem() {
        return _selected;
    }

    private float _rowHeight() {
        // For example, 20 sp at a scaled density of 3 gives 60 px text and 96 px rows; this height
        // drives both measuring and scrolling.
        return _paintCenter.getTextSize() * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps five rows as the wanted height unless the parent's exact or at-most
        // limit overrides it.
        int height = resolveSize((int) (_rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = _items.size();
        if (count == 0)
            return;

        float rowHeight = _rowHeight();
        float centerY = getHeight() / 2f;
        // With VISIBLE_ROWS 5, rows run from -3 to 3 (5 / 2 = 2, plus one on each side).
        for (int row = -VISIBLE_ROWS / 2 - 1; row <= VISIBLE_ROWS / 2 + 1; row++) {
            int index = _selected + row;
            // The double modulo maps negative indexes into range, e.g. -1 with 10 items gives ((-1
            // % 10) + 10) % 10 = 9.
            if (_isLoop)
                index = ((index % count) + count) % count;
            else if (index < 0 || index >= count)
                continue;

            // While a drag leaves a non-zero offset, even the middle row uses the smaller outer
            // paint.
            Paint paint = row == 0 && _offset == 0 ? _paintCenter : _paintOuter;
            // Subtracting (descent + ascent) / 2 centers the glyphs on the row's y; ascent is
            // negative, so this moves the baseline down.
            float y = centerY + row * rowHeight + _offset - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(_items.get(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging down makes the offset positive. The steps are subtracted from the
                // index, so earlier items come in from above.
                _offset += event.getY() - _lastY;
                _lastY = event.getY();
                _moveByOffset(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                _moveByOffset(true);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void _moveByOffset(boolean settle) {
        int count = _items.size();
        float rowHeight = _rowHeight();
        // While moving, truncation steps only after a full row: an offset of 150 with 96 px rows
        // gives 1 step and leaves 54 px. On release, rounding steps when more than half a row
        // remains, and 54 / 96 rounds to 1.
        int steps = settle ? Math.round(_offset / rowHeight) : (int) (_offset / rowHeight);
        if (count > 0 && steps != 0) {
            int index = _selected - steps;
            // Without looping, the index is clamped to 0..count-1, but the offset still drops by
            // the full steps, so dragging past an end builds up no extra offset.
            _selected = _isLoop ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
            _offset -= steps * rowHeight;
            // The listener fires on each step during the drag, not only on release, and also when
            // clamping leaves the same index.
            if (_listener != null)
                _listener.onItemSelect(_selected);
        }
        // Release discards the remainder so the selected row snaps to the center and is drawn with
        // the center paint.
        if (settle)
            _offset = 0;
        invalidate();
    }
}
