/*
 * Draws a horizontal bar with rounded corners: a background color over the full width and the
 * primary color over the fraction set by setPercent.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class PercentView extends View
{
    private final Path  _path = new Path();
    private final Paint _paint = new Paint();
    private final int   _radius = UIHelper.convertDpToPx(getResources(), 4);
    private final int   _bgColor = getResources().getColor(R.color.bg_percent_color);
    private final int   _percentColor = getResources().getColor(R.color.colorPrimary);

    private float       _percent;

    public PercentView(Context context)
    {
        this(context, null);
    }

    public PercentView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PercentView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The rounded path clips both rectangles, so the square corners of the fill never show
        // outside the rounded outline.
        _path.addRoundRect(new RectF(0, 0, width, height), new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius}, Path.Direction.CW);
        canvas.clipPath(_path);

        _paint.setColor(_bgColor);
        canvas.drawRect(0, 0, width, height, _paint);

        _paint.setColor(_percentColor);
        // Example: a width of 250 and a percent of 0.4 fill 100 pixels from the left.
        canvas.drawRect(0, 0, Math.round(width * _percent), height, _paint);
    }

    /**
     * Clamps the input to 0..1, so -0.2 becomes 0 and 1.5 becomes 1. The method only stores the
     * value; the bar shows it the next time the view is drawn.
     */
    public void setPercent(float p)
    {
        if (p < 0)
            p = 0;

        if (p > 1)
            p = 1;

        _percent = p;
    }
}
