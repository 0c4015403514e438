package drataren.workmates.shared.ui.scrolling;

/**
 * Told when a list's scrolling should show (scrolling up) or hide (scrolling down) a floating
 * button.
 */
public interface IDetectScrollRecyclerView {
    void scrollChanged(boolean isShow);

    boolean allowScrollChanged();
}
