package drataren.workmates.shared.ui.fragment;

import android.view.ViewGroup;

/**
 * The host of BackStackFragments: it shows pushed fragments over the current page.
 */
public interface IBackStack {
    void addFragment(BackStackFragment fragment);

    void backFragment();

    void touchMenu(int x, int y);

    ViewGroup getOverlayParentView();
}
