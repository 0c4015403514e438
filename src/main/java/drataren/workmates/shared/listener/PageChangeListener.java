/*
 * Keeps the selected page position of one ViewPager. It starts from the pager's page at
 * construction and is updated on every page selection; scroll callbacks are ignored.
 */
package drataren.workmates.shared.listener;

import androidx.viewpager.widget.ViewPager;

/**
 * Follows the selected page of a pager.
 */
public abstract class PageChangeListener implements ViewPager.OnPageChangeListener {
    private final ViewPager _viewPager;
    private int _currentPosition;

    public PageChangeListener(ViewPager viewPager) {
        _viewPager = viewPager;
        // Read here because the pager does not call onPageSelected for the page already showing.
        _currentPosition = viewPager.getCurrentItem();
    }

    public int getCurrentPosition() {
        return _currentPosition;
    }

    /**
     * Takes the pager's current page again, after its pages were replaced.
     */
    public void resetScroll() {
        _currentPosition = _viewPager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        _currentPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
