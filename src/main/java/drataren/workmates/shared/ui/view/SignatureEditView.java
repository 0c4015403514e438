/*
 * Captures a handwritten signature from touch input. Each touch event appends a segment to _data
 * and extends _path, which onDraw draws. The view is always half as tall as it is wide. When
 * scaleSignature has recorded the width the data belongs to and the measured width differs,
 * onMeasure rescales every stored point and onDraw rebuilds the path from _data.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.model.SignatureModel;
import drataren.workmates.shared.utilities.UIHelper;

import rx.functions.Action0;

public class SignatureEditView extends View
{
    private Action0             _signAction;
    private Path                _path = new Path();
    private Paint               _paint = new Paint(Paint.DITHER_FLAG);
    private List<SignatureModel>_data = new ArrayList<>();

    private boolean             _forceScale, _enableSign = true;
    private float               _prevX, _prevY;
    private int                 _prevWidth;
    private float               _scale;


    public SignatureEditView(Context context)
    {
        this(context, null);
    }
    public SignatureEditView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SignatureEditView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        _paint.setDither(true);
        _paint.setXfermode(null);
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.STROKE);
        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeJoin(Paint.Join.ROUND);
        _paint.setStrokeWidth(UIHelper.convertDpToPx(getResources(),2));
        _paint.setColor(getResources().getColor(R.color.text_signature_color));
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is half the width, for example 600 by 300.
        int h = w/2;

        // Rescale the recorded strokes when the width differs from the one they were drawn at
        if(_prevWidth > 0 && _prevWidth != w)
        {
            // Example: data recorded at width 600 and shown at width 300 gives a scale of 0.5, so
            // a point at 200,100 moves to 100,50.
            _scale = (w * 1f) / _prevWidth;
            for (SignatureModel item : _data)
            {
                item.mx = item.mx * _scale;
                item.my = item.my * _scale;

                item.lx = item.lx * _scale;
                item.ly = item.ly * _scale;
            }
            // Updating the reference width stops later measure passes at the same width from
            // scaling the points again.
            _prevWidth = w;
            _forceScale = true;
        }

        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // With signing off, events go to the default handling and nothing is recorded.
        if(!_enableSign)
            return super.onTouchEvent(event);

        float curX = event.getX();
        float curY = event.getY();

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            _path.moveTo(curX, curY);
            // The first segment of a stroke has both of its points at the touch position, and the
            // sign callback fires as each stroke starts.
            _data.add(new SignatureModel(curX, curY, curX, curY));

            if(_signAction != null)
                _signAction.call();
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            _path.lineTo(curX, curY);
            _data.add(new SignatureModel(curX, curY, _prevX, _prevY));
        }
        else if(event.getAction() == MotionEvent.ACTION_UP)
        {
            _path.lineTo(curX, curY);
            _data.add(new SignatureModel(curX, curY, _prevX, _prevY));
        }


        // The stored previous point links the next move segment to this one.
        _prevX = curX;
        _prevY = curY;

        invalidate();
        // Returning true keeps this view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // The path is rebuilt only after a rescale; otherwise the path built up during touch
        // handling is drawn as is.
        if(_forceScale && _data.size() > 0)
        {

            _path.reset();
            _forceScale = false;
            float mx = -1f;
            float my = -1f;

            for (SignatureModel item : _data)
            {
                // A new moveTo is issued only when a segment's m point differs from the previous
                // one; each segment then adds a line to its l point.
                if(mx != item.mx || my != item.my)
                {
                    mx = item.mx;
                    my = item.my;
                    _path.moveTo(mx,my);
                }
                _path.lineTo(item.lx,item.ly);
            }
        }

        canvas.drawPath(_path, _paint);
    }

    public void clearSignature()
    {
        _data.clear();
        _path.reset();
        invalidate();
    }

    public void enableSign(boolean isEnable)
    {
        _enableSign = isEnable;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller alter what onDraw
     * rebuilds after a rescale.
     */
    public List<SignatureModel> getData()
    {
        return _data;
    }

    /**
     * Only stores the width the current data was recorded at; the rescaling itself happens at the
     * next measure pass.
     */
    public void scaleSignature(int width)
    {
        _prevWidth = width;
    }

    public void setOnSignAction(Action0 signAction)
    {
        _signAction = signAction;
    }
}
