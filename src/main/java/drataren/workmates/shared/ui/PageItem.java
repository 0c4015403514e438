package drataren.workmates.shared.ui;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.shared.ui.fragment.BackStackFragment;

/**
 * A page of the home screen: its root fragment and the child fragments pushed over it.
 */
public class PageItem {
    public final BackStackFragment fragment;
    public final List<BackStackFragment> fragments = new ArrayList<>();

    public PageItem(BackStackFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The fragment on top: the last child, or the root when there is none.
     */
    public BackStackFragment getLatestFragment() {
        return fragments.isEmpty() ? fragment : fragments.get(fragments.size() - 1);
    }

    public boolean hasChild() {
        return !fragments.isEmpty();
    }

    public void clearChild() {
        fragments.clear();
    }
}
