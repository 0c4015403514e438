/*
 * Frame layout whose own drawing is clipped to a rectangle with 8 dp rounded corners matching its
 * current size.
 */
package drataren.workmates.home.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import drataren.workmates.shared.utilities.UIHelper;

public class WidgetContentView extends FrameLayout {
    private final Path _path = new Path();
    private final float _radius = UIHelper.convertDpToPx(getResources(), 8);

    public WidgetContentView(Context context) {
        this(context, null);
    }

    public WidgetContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this a layout skips onDraw and the clip would never be set.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Reset each pass so the path follows size changes instead of adding rectangles.
        _path.reset();

        if (_radius > 0) {
            // The eight values set the x and y radius of each of the four corners.
            _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius}, Path.Direction.CW);
            canvas.clipPath(_path);
        }

        super.onDraw(canvas);
    }

}
