/*
 * Shows a rounded progress bar with a bold percentage label. setPercentValue stores the fraction
 * and measures the label text. onLayout turns the fraction into a filled width and decides where
 * the label goes and what color it uses. onDraw clips to a rounded rectangle, strokes the border
 * and paints the filled part. The label is a child view, so it is drawn over the bar after onDraw.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;

public class PercentTextView extends FrameLayout
{
    private final Paint     _paint = new Paint();
    /**
     * These sizes are converted from dp once at construction, so they follow the screen density.
     */
    private final int       _border = UIHelper.convertDpToPx(getResources(), 1);
    private final int       _radius = UIHelper.convertDpToPx(getResources(), 4);
    private final int       _padding = UIHelper.convertDpToPx(getResources(), 8);
    private final int       _borderColor = getResources().getColor(R.color.line_separate_color);

    private int             _percentWidth, _percentColor;
    private int             _textWidth;
    private float           _percent;

    private TextView        _txtPercent;

    public PercentTextView(Context context)
    {
        this(context, null);
        _createLabel();
    }

    public PercentTextView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // ViewGroups skip onDraw by default; this call lets the bar be drawn.
        setWillNotDraw(false);
        _percentColor = getResources().getColor(R.color.colorPrimary);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Inflation ends here, so for views declared in XML the label is appended after any
        // children from XML.
        _createLabel();
    }

    private void _createLabel()
    {
        if (_txtPercent == null)
        {
            _txtPercent = new TextView(getContext());
            _txtPercent.setGravity(Gravity.CENTER_VERTICAL);
            _txtPercent.setTypeface(Typeface.DEFAULT_BOLD);
            _txtPercent.setTextSize(12);
            addView(_txtPercent);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a width of 200 and a percent of 0.1 give a filled width of 20.
        _percentWidth = Math.round((right - left) * _percent);

        // When the filled part is too narrow for the label, draw the label after it in the primary text color
        boolean isLess = _percentWidth < _textWidth + 2 * _padding;
        // Continuing the example with a text width of 30 and a padding of 8, the threshold is 46.
        // A fill of 20 is less, so the label starts at 28 in the primary text color. At a percent
        // of 0.5 the fill is 100, so the label stays at 8 and is drawn in white over the fill.
        int padingLeft = isLess ? _percentWidth + _padding : _padding;
        _txtPercent.setPadding(padingLeft, 0, _padding, 0);
        _txtPercent.setTextColor(getResources().getColor(isLess ? R.color.text_primary_color : R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // Clipping comes first so the border and the fill stay inside the rounded corners. The
        // fill is drawn after the border and covers it across the filled width.
        _drawPath(canvas, width, height);
        _drawBorder(canvas, width, height);
        _drawPercent(canvas, _percentWidth, height);
    }

    private void _drawPath(Canvas canvas, int width, int height)
    {
        Path path = new Path();
        RectF rect = new RectF(0, 0, width, height);
        float[] radius = new float[]{_radius, _radius, _radius, _radius, _radius, _radius, _radius, _radius};

        path.addRoundRect(rect, radius, Path.Direction.CW);
        canvas.clipPath(path);
    }

    private void _drawBorder(Canvas canvas, int width, int height)
    {
        _paint.setXfermode(null);
        _paint.setColor(_borderColor);
        _paint.setStrokeWidth(_border);
        _paint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(new RectF(0, 0, width, height), _radius, _radius, _paint);
    }

    private void _drawPercent(Canvas canvas, int width, int height)
    {
        _paint.setXfermode(null);
        _paint.setColor(_percentColor);
        _paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(new RectF(0, 0, width, height), _paint);
    }

    public void setPercentColor(int color)
    {
        _percentColor = color;
    }

    /**
     * Values outside 0..1 are ignored and leave the previous state. The filled width is recomputed
     * only in onLayout, so a new value shows after the next layout pass.
     */
    public void setPercentValue(float value)
    {
        if (value > 1 || value < 0)
            return;

        String valueStr = Math.round(value * 100) + "%";
        _percent = value;
        _txtPercent.setText(valueStr);
        // The text is measured with the same bold typeface and size as the label, so the fit check
        // in onLayout compares like with like.
        _textWidth = UIHelper.measureTextWidth(valueStr, _txtPercent.getTextSize(),Typeface.DEFAULT_BOLD);
    }
}
