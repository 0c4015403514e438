package drataren.workmates.shared.ui.fragment;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;

/**
 * A fragment shown in a page of an IBackStack host, which pushes and pops child fragments. Back
 * first closes the fragment's menu when one is open, and a fragment can refuse to be popped.
 */
public abstract class BackStackFragment extends FragmentBase {
    protected IBackStack backStack;

    public void setBackStack(IBackStack backStack) {
        this.backStack = backStack;
    }

    /**
     * Whether a back press may leave this fragment.
     */
    public boolean isBackStack() {
        return true;
    }

    public boolean hasMenu() {
        return false;
    }

    public void closeMenu() {
    }
}
