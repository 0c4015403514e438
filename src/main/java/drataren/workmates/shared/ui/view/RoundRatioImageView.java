/*
 * Extends the ratio image view with separately rounded top and bottom corners read from XML, plus
 * an optional color painted behind the image inside the same rounded outline. onDraw clips to the
 * rounded path, fills the color if one was set, and then lets the image draw on top.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import drataren.workmates.R;

public class RoundRatioImageView extends RatioImageView
{
    private final Paint _paint = new Paint();
    private int         _roundColor;
    private float       _topRadius, _bottomRadius;

    public RoundRatioImageView(Context context)
    {
        this(context, null);
    }

    public RoundRatioImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundRatioImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRatioImageView);
            // getDimension returns pixels, and a missing attribute leaves that radius at 0,
            // meaning square corners on that side.
            _bottomRadius = ta.getDimension(R.styleable.RoundRatioImageView_bottomRadius, 0);
            _topRadius = ta.getDimension(R.styleable.RoundRatioImageView_topRadius, 0);
            ta.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Path path = getPath();
        if (path != null)
            canvas.clipPath(path);

        if(_roundColor != 0)
            canvas.drawRect(0, 0, getWidth(), getHeight(), _paint);

        super.onDraw(canvas);
    }


    private Path getPath()
    {
        // When neither radius is positive, no clip is applied.
        if (_topRadius <= 0 && _bottomRadius <= 0)
            return null;

        Path path = new Path();
        float[] radius = new float[8];

        // The radii array holds x and y pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so indices 0 to 3 cover the two top corners and 4 to 7 the two
        // bottom ones.
        if (_topRadius > 0)
        {
            radius[0] = _topRadius;
            radius[1] = _topRadius;
            radius[2] = _topRadius;
            radius[3] = _topRadius;
        }

        if (_bottomRadius > 0)
        {
            radius[4] = _bottomRadius;
            radius[5] = _bottomRadius;
            radius[6] = _bottomRadius;
            radius[7] = _bottomRadius;
        }

        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, Path.Direction.CW);
        return path;
    }

    /**
     * A color of 0 turns the background fill off.
     */
    public void setRoundColor(int color)
    {
        _roundColor = color;
        _paint.setColor(color);
    }
}
