package drataren.workmates.shared.ui.scrolling;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells its listener to hide on scrolling down and show on scrolling up, once the scrolled
 * distance in one direction passes the threshold (in pixels).
 */
public class DetectScrollRecyclerView extends RecyclerView.OnScrollListener {
    private final int _threshold;
    private final IDetectScrollRecyclerView _listener;
    private int _scrolledDistance;
    private boolean _isShown = true;

    public DetectScrollRecyclerView(int threshold, IDetectScrollRecyclerView listener) {
        _threshold = threshold;
        _listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (_listener == null || !_listener.allowScrollChanged()) return;

        if ((dy > 0) != (_scrolledDistance > 0)) _scrolledDistance = 0;
        _scrolledDistance += dy;

        if (_isShown && _scrolledDistance > _threshold) {
            _isShown = false;
            _scrolledDistance = 0;
            _listener.scrollChanged(false);
        } else if (!_isShown && -_scrolledDistance > _threshold) {
            _isShown = true;
            _scrolledDistance = 0;
            _listener.scrollChanged(true);
        }
    }
}
