/*
 * Holds fragments in a list in the order they are added; the positions the pager asks for are
 * indexes into that list, and each add tells the pager the page count changed.
 */
package drataren.workmates.shared.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments added one after another.
 */
public class AdjacentPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> _fragments = new ArrayList<>();

    public AdjacentPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    public void addFragment(Fragment fragment) {
        _fragments.add(fragment);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the stored instance itself, so a position past the last added fragment throws.
        return _fragments.get(position);
    }

    @Override
    public int getCount() {
        return _fragments.size();
    }
}
