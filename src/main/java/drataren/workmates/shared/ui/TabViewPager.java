/*
 * A ViewPager over a fixed list of fragments that can be kept in step with an IndicatorBar.
 * setAdapter records the page count that moveNext and getPageSize use. setIndicator links the two
 * in both directions: selecting a tab moves the pager, and a page change moves the indicator.
 * Binding copies the pager's current item into the indicator once, then relies on the two
 * listeners.
 */
package drataren.workmates.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.ui.indicator.IndicatorBar;

public class TabViewPager extends ViewPager {
    /**
     * Whether a tab selection animates the page change. It comes from the smoothScroll attribute,
     * true when that attribute is absent, and stays false with the context-only constructor, which
     * never sets it.
     */
    private boolean _smoothScroll;
    private int _pageSize;

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabViewPager);
        _smoothScroll = typedArray.getBoolean(R.styleable.TabViewPager_smoothScroll, true);
        typedArray.recycle();
    }

    public void setAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        _pageSize = fragments != null ? fragments.size() : 0;
        super.setAdapter(new PagerAdapter(fragmentManager, fragments));
    }

    public void setAdapter(FragmentManager fragmentManager, Fragment... fragments) {
        setAdapter(fragmentManager, Arrays.asList(fragments));
    }

    /**
     * Binds only when the view's context is an Activity; otherwise nothing is bound and this is
     * still returned for chaining. An id that does not resolve to an IndicatorBar throws.
     */
    public TabViewPager setIndicator(int id) {
        Context context = getContext();
        if (context instanceof Activity) {
            View view = ((Activity) context).findViewById(id);
            if (!(view instanceof IndicatorBar))
                throw new RuntimeException("incorrect indicator bar id");
            _bindEvents((IndicatorBar) view);
        }
        return this;
    }

    public void moveNext() {
        int currentIndex = getCurrentItem();
        // Stops on the last page. With 3 pages, index 2 equals 3 - 1 and nothing happens, while
        // index 1 animates to 2.
        if (currentIndex == _pageSize - 1)
            return;

        setCurrentItem(currentIndex + 1, true);
    }

    public int getPageSize() {
        return _pageSize;
    }

    private void _bindEvents(IndicatorBar indicatorBar) {
        indicatorBar.setCurrentItem(this.getCurrentItem());
        indicatorBar.addOnSelectionChanged(new IndicatorBar.OnSelectionChangedListener() {
            @Override
            public void onSelectedTab(int position) {
                TabViewPager.this.setCurrentItem(position, _smoothScroll);
            }

            @Override
            public void onUnSelectedTab(int position) {

            }

            @Override
            public void onFocusSelectedTab(int position) {

            }
        });

        this.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and moveNext both reach onPageSelected, which keeps the indicator on the
                // page shown.
                indicatorBar.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Keeps the caller's list reference and returns its stored fragment instances from getItem, so
     * the page count and pages come straight from that list.
     */
    private static class PagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> _fragments;

        public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            _fragments = fragments;
        }

        @Override
        public int getCount() {
            return _fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return _fragments.get(position);
        }
    }
}
