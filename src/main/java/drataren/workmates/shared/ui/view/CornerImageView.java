/*
 * Clips the image to a rounded rectangle the size of the view, with an 8 dp corner radius
 * converted to pixels.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view with rounded corners.
 */
public class CornerImageView extends AppCompatImageView {
    private final Path _path = new Path();
    private final float _radius;

    public CornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on each draw so it follows the current size, and the clip is set
        // before super.onDraw so the image itself gets cut.
        _path.reset();
        _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), _radius, _radius, Path.Direction.CW);
        canvas.clipPath(_path);
        super.onDraw(canvas);
    }
}
