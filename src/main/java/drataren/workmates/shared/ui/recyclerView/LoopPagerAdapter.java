/*
 * Pager adapter that keeps one view per position in a map, creating it through onCreateItem the
 * first time and rebinding it through onBindItem on every instantiate. destroyItem drops the
 * cached view, and setDataSource replaces the list and notifies the pager.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract  class LoopPagerAdapter<T> extends PagerAdapter {

    protected final List<T> data = new ArrayList<>();
    protected final Map<Integer, View> _mapViews = new HashMap<>();

    /**
     * POSITION_NONE makes the pager discard every item on notifyDataSetChanged, so pages are
     * rebuilt from the new data.
     */
    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;

    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A cached view is already in the container and only new views are added here, so
        // onCreateItem must not add them itself.
        if (this._mapViews.containsKey(position)) {
            view = this._mapViews.get(position);

        } else {
            view = this.onCreateItem(container, position);
            this._mapViews.put(position, view);

            container.addView(view);
        }
        this.onBindItem(view, this.data.get(position));
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);

        this._mapViews.remove(position);
    }

    public T getItem(int position) {
        if (position > -1 && position < this.data.size()) {
            return this.data.get(position);
        }
        return null;
    }

    /**
     * Rebinds a page only while its view exists and the position is inside the data.
     */
    public void bindDataPosition(int position) {
        if (this._mapViews.containsKey(position) && position < this.data.size()) {
            this.onBindItem(this._mapViews.get(position), this.data.get(position));
        }
    }

    public void setDataSource(Collection<T> items) {
        this.updateDataSource(items);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces the list without notifying the pager; null leaves it empty.
     */
    public void updateDataSource(Collection<T> items) {
        this.data.clear();
        if (items != null) {
            this.data.addAll(items);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected abstract View onCreateItem(View parent, int position);

    protected abstract void onBindItem(View view, T data);
}
