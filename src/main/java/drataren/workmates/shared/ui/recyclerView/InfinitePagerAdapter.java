package drataren.workmates.shared.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

/**
 * A LoopPagerAdapter that repeats its items so the pager can be swiped endlessly both ways:
 * pager position p shows item p mod size. Start the pager at getMiddlePosition().
 */
public abstract class InfinitePagerAdapter<T> extends LoopPagerAdapter<T> {
    private static final int REPEAT = 1000;

    public int getRealPosition(int position) {
        return data.isEmpty() ? 0 : ((position % data.size()) + data.size()) % data.size();
    }

    public int getMiddlePosition() {
        return data.size() > 1 ? data.size() * (REPEAT / 2) : 0;
    }

    @Override
    public int getCount() {
        return data.size() > 1 ? data.size() * REPEAT : data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = _mapViews.get(position);
        if (view == null) {
            view = onCreateItem(container, position);
            _mapViews.put(position, view);
            container.addView(view);
        }
        onBindItem(view, data.get(getRealPosition(position)));
        return view;
    }

    @Override
    public void bindDataPosition(int position) {
        View view = _mapViews.get(position);
        if (view != null && !data.isEmpty())
            onBindItem(view, data.get(getRealPosition(position)));
    }
}
