/*
 * Wraps a progress bar, inflated from a layout resource, inside a frame and lets callers show,
 * hide and query it. Every constructor runs _init, which inflates the layout and keeps the bar.
 * The other methods only change or read that bar's visibility.
 */
package drataren.android.common.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import drataren.android.common.R;

public class LoadingIndicator extends FrameLayout {

    private ProgressBar _progressBar;

    //<editor-fold desc="CONSTRUCTORS">

    public LoadingIndicator(Context context) {
        super(context);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    //</editor-fold>

    //<editor-fold desc="FUNCTIONS">

    public void showIndicator() {
        _progressBar.invalidate();
        _progressBar.setVisibility(VISIBLE);

    }

    public void hideIndicator() {
        // Uses GONE rather than INVISIBLE, so the hidden bar takes no layout space.
        _progressBar.setVisibility(GONE);
    }

    public boolean isShow() {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return (_progressBar.getVisibility() == VISIBLE);
    }

    private void _init() {
        // In the layout editor preview nothing is inflated, so _progressBar stays null there.
        if (isInEditMode()) {
            return;
        }

        _progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.loading_indicator, this).findViewById(R.id.progressBar);
        // setZ is only available from Lollipop on; a Z of 1000 lifts the bar above sibling views
        // with lower Z.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            _progressBar.setZ(1000);
        }
    }

    //</editor-fold>


}
