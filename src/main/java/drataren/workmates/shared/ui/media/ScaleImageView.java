/*
 * Keeps one Matrix that pinch gestures, single-finger pans and setZoom all edit, along with the
 * current zoom factor. Every change is pushed to the view with setImageMatrix. The scale detector
 * sees each touch event first. Panning is allowed only while zoomed above 1x.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view the user can zoom with two fingers (1x to 4x) and pan while zoomed.
 */
public class ScaleImageView extends AppCompatImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix _matrix = new Matrix();
    private final ScaleGestureDetector _scaleDetector;
    /**
     * Tracks the total scale applied by gestures, so each pinch can be clamped against the 1x–4x
     * range.
     */
    private float _zoom = 1f;
    /**
     * Last touch point, kept up to date on every event so pan deltas start from the latest
     * position.
     */
    private float _lastX, _lastY;

    public ScaleImageView(Context context) {
        this(context, null);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamping the total, not the step, keeps the range: at 3.5x a gesture factor of
                // 1.5 gives 5.25, clamped to 4, so the matrix is scaled by 4 / 3.5 ≈ 1.14.
                float zoom = Math.max(1f, Math.min(MAX_ZOOM, _zoom * detector.getScaleFactor()));
                float factor = zoom / _zoom;
                _zoom = zoom;
                // postScale around the fingers' focus point keeps the spot between them fixed on
                // screen.
                _matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(_matrix);
                return true;
            }
        });
    }

    /**
     * Shows the image fitted in the view, zoomed by scale around the focus point (given as a
     * fraction of the view's width and height).
     */
    public void setZoom(float scale, float focusX, float focusY, ScaleType scaleType) {
        setScaleType(scaleType);
        // Sets the zoom total directly, so later pinches are clamped relative to this scale.
        _zoom = scale;
        _matrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && getWidth() > 0) {
            // Fit scale keeps the whole image visible: a 1000×500 view with a 2000×2000 image
            // gives min(0.5, 0.25) = 0.25, and the translate below centres it at (250, 0).
            float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(), (float) getHeight() / drawable.getIntrinsicHeight());
            _matrix.postScale(fit, fit);
            _matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2);
        }
        // Applied after fitting, so the focus fractions refer to view coordinates; for example
        // (0.5, 0.5) zooms around the view's centre.
        _matrix.postScale(scale, scale, getWidth() * focusX, getHeight() * focusY);
        setImageMatrix(_matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        _scaleDetector.onTouchEvent(event);
        // One finger while zoomed pans by the distance moved since the previous event and consumes
        // the event.
        if (event.getPointerCount() == 1 && _zoom > 1f) {
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                _matrix.postTranslate(event.getX() - _lastX, event.getY() - _lastY);
                setImageMatrix(_matrix);
            }
            _lastX = event.getX();
            _lastY = event.getY();
            return true;
        }
        _lastX = event.getX();
        _lastY = event.getY();
        // Returning true for multi-finger events keeps the gesture's later events coming to the
        // scale detector even if the base view declines them.
        return super.onTouchEvent(event) || event.getPointerCount() > 1;
    }
}
