/*
 * Draws index entries as a vertically centred column of text and turns touches on it into entry
 * picks. Entries come from addIndex or addIndexList and live in _items. onDraw and onTouchEvent
 * derive the same row height and top offset from the view height, entry count and text size, so a
 * touch maps to the row drawn under it. During a drag, _lastTouched makes each new entry report
 * once until the gesture ends.
 */
package drataren.workmates.shared.ui.view;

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

import drataren.workmates.shared.model.IndexModel;

import rx.functions.Action1;

/**
 * A vertical strip of index letters beside a list; touching or dragging over a letter reports it
 * with the list position where its items start.
 */
public class AlphabetIndexBar extends View {
    public static class AlphabetModel {
        public final String text;
        public final int index;

        public AlphabetModel(String text, int index) {
            this.text = text;
            this.index = index;
        }
    }

    private final List<AlphabetModel> _items = new ArrayList<>();
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Action1<AlphabetModel> _listener;
    private AlphabetModel _lastTouched;

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setColor(Color.DKGRAY);
        setTextSize(12f);
    }

    /**
     * The letters' size in sp.
     */
    public void setTextSize(float size) {
        _paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    public void setTextColor(int color) {
        _paint.setColor(color);
        invalidate();
    }

    public void setIndexBarListener(Action1<AlphabetModel> listener) {
        _listener = listener;
    }

    public void clear() {
        _items.clear();
        invalidate();
    }

    public void addIndex(String text, int index) {
        _items.add(new AlphabetModel(text, index));
        invalidate();
    }

    /**
     * Replaces the letters with these.
     */
    public void addIndexList(List<IndexModel> items) {
        _items.clear();
        if (items != null)
            for (IndexModel item : items) _items.add(new AlphabetModel(item.text, item.index));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no entries nothing is drawn, and onTouchEvent returns false, so touches pass
        // through the bar.
        if (_items.isEmpty()) return;
        float cell = (float) getHeight() / _items.size();
        // A row is the smaller of an equal share of the height and 1.6 times the text size, so a
        // few entries cluster in the middle instead of spreading out; e.g. 400 px high, 5 entries
        // and 30 px text give min(80, 48) = 48 px rows starting at (400 - 240) / 2 = 80.
        float lineHeight = Math.min(cell, _paint.getTextSize() * 1.6f);
        float top = (getHeight() - lineHeight * _items.size()) / 2;
        for (int i = 0; i < _items.size(); i++) {
            // The baseline of row i is the row's middle plus half the text size, less half the
            // descent, which centres the glyphs in the row.
            float y = top + lineHeight * i + (lineHeight + _paint.getTextSize()) / 2 - _paint.descent() / 2;
            canvas.drawText(_items.get(i).text, getWidth() / 2f, y, _paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (_items.isEmpty()) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            float cell = (float) getHeight() / _items.size();
            float lineHeight = Math.min(cell, _paint.getTextSize() * 1.6f);
            float top = (getHeight() - lineHeight * _items.size()) / 2;
            // This must match onDraw so the picked row is the drawn one; with the example above, y
            // = 150 gives (150 - 80) / 48 = 1.46, truncated to 1, the second entry.
            int position = (int) ((event.getY() - top) / lineHeight);
            // Touches above or below the column clamp to the first or last entry instead of going
            // out of range.
            position = Math.max(0, Math.min(_items.size() - 1, position));
            AlphabetModel model = _items.get(position);
            // The listener is called only when the entry changes, compared by identity, so moving
            // within one row does not report it again.
            if (model != _lastTouched && _listener != null) _listener.call(model);
            _lastTouched = model;
            return true;
        }
        // Any other action ends the gesture, so the next touch reports even the same entry again;
        // up and cancel are consumed, other actions are not.
        _lastTouched = null;
        return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
    }
}
