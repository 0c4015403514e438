/*
 * Overlay view that wraps a ProgressBar inflated from loading_indicator and lets callers show,
 * hide or query it. Every constructor runs _init, so the bar exists before any show or hide call.
 */
package drataren.workmates.shared.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import drataren.workmates.R;

public class LoadingIndicator extends FrameLayout {
    private ProgressBar _progressBar;

    public LoadingIndicator(Context context) {
        super(context);
        _init();

    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    /**
     * Invalidates the bar before making it visible so it redraws right away.
     */
    public void showIndicator() {
        _progressBar.invalidate();
        _progressBar.setVisibility(View.VISIBLE);
    }
    /**
     * Lets a boolean loading stream drive the indicator directly, as PagingListFragment's footer
     * does.
     */
    public void showOrHideIndicator(boolean isLoading) {
        if (isLoading)
            showIndicator();
        else
            hideIndicator();
    }

    public void hideIndicator() {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        _progressBar.setVisibility(View.GONE);
    }

    /**
     * Reports true only for VISIBLE; INVISIBLE and GONE both count as hidden.
     */
    public boolean isShow() {
        return _progressBar.getVisibility() == View.VISIBLE;
    }

    private void _init() {
        // Inflates into this FrameLayout itself, so the ProgressBar becomes a child of this view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this);
        _progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setZ exists from API 21; the high Z value makes the bar draw above siblings with
            // lower elevation.
            _progressBar.setZ(1000);
        }
    }


}
