/*
 * Draws a signature that is stored as a JSON list of line segments, scaled to the width of the
 * view. addSignature replaces the segment list with the decoded JSON. onMeasure fixes the height
 * at half the width and derives a scale from HEIGHT. onDraw rebuilds one path from the segments
 * and strokes it with a round-capped anti-aliased paint, so new data shows on the next draw.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import drataren.workmates.R;
import drataren.workmates.shared.model.SignatureModel;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.JsonHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class SignatureView extends View {

    /**
     * Reference height of segment coordinates: width 600 gives height 300 and scale 300 / 150 =
     * 2.0, so a point at (10, 20) draws at (20, 40).
     */
    public static final int HEIGHT = 150; //this value wil be depend on width

    private Path _path;
    /**
     * Zero until the first onMeasure, so anything drawn before measuring collapses to the origin.
     */
    private float _scale;
    private Paint _paint;

    private List<SignatureModel> _data;

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        _path = new Path();
        _paint = new Paint(Paint.DITHER_FLAG);

        _data = new ArrayList<>();

        _paint.setDither(true);
        _paint.setXfermode(null);
        _paint.setAntiAlias(true);
        _paint.setStyle(Paint.Style.STROKE);

        _paint.setStrokeCap(Paint.Cap.ROUND);
        _paint.setStrokeJoin(Paint.Join.ROUND);

        _paint.setStrokeWidth(UIHelper.convertDpToPx(getResources(), 2));

        _paint.setColor(getResources().getColor(R.color.text_signature_color));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // The height spec is ignored and the view is always half as tall as it is wide.
        int height = width / 2;

        _scale = height / (float)HEIGHT;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!hasSign()) {
            return;
        }

        // Without the reset, segments from earlier draws would be appended again on every frame.
        _path.reset();

        for (SignatureModel item : _data) {
            // Each segment starts its own subpath, so strokes that share no end point are not
            // joined.
            _path.moveTo(item.mx * _scale, item.my * _scale);
            _path.lineTo(item.lx * _scale, item.ly * _scale);
        }

        canvas.drawPath(_path, _paint);
    }

    public boolean hasSign() {
        return !CollectionHelper.isEmpty(_data);
    }

    public void addSignature(String json) {
        Type type = new TypeToken<List<SignatureModel>>() {}.getType();
        // The whole list is replaced, not appended to.
        _data = JsonHelper.deSerialize(type, json, null);
    }
}
