/*
 * Animated image view that clips every frame to a rectangle with 8dp rounded corners before the
 * parent class draws it.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import drataren.workmates.shared.ui.media.AnimateImageView;
import drataren.workmates.shared.utilities.UIHelper;

public class RoundGifImageView extends AnimateImageView {

    private int _radius = 0;
    private final Path _path = new Path();

    public RoundGifImageView(Context context) {
        this(context, null);
    }


    public RoundGifImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _radius = UIHelper.convertDpToPx(getResources(), 8);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float[] radius = new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius};
        // The path is reused, so it is reset before each draw; otherwise a rectangle from an
        // earlier size would stay in it.
        _path.reset();
        _path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
        // The clip must be set before super.onDraw, because only drawing done after it is limited
        // by it.
        canvas.clipPath(_path);
        super.onDraw(canvas);
    }
}
