package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import drataren.workmates.shared.utilities.Image.ImageHelper;

/**
 * Shows the part of an image picked by a crop: four fractions of the image (left, top, right,
 * bottom). Without a crop, the largest centred part in the view's height-to-width ratio is shown.
 */
public class DropImageView extends View {
    private final Paint _paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap _bitmap;
    private float[] _points;
    private float _ratioWidth = 1f;
    private int _dropWidth, _dropHeight;

    public DropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view's height as a fraction of its width.
     */
    public void setRatioWidth(float ratioWidth) {
        _ratioWidth = ratioWidth;
        requestLayout();
    }

    /**
     * The size in pixels the cropped image is meant for.
     */
    public void setDropSize(int width, int height) {
        _dropWidth = width;
        _dropHeight = height;
    }

    public void setDropImage(ImageHelper.DecodeInfo info, float[] points, float ratioWidth) {
        _bitmap = info != null ? info.bitmap : null;
        _ratioWidth = ratioWidth;
        _points = points != null && points.length == 4 ? points : centerPoints(_bitmap, ratioWidth);
        requestLayout();
        invalidate();
    }

    public float[] getDropPoint() {
        return _points;
    }

    public void clearDrop() {
        _bitmap = null;
        _points = null;
        invalidate();
    }

    /**
     * The largest centred crop of the bitmap whose height is ratioWidth times its width.
     */
    static float[] centerPoints(Bitmap bitmap, float ratioWidth) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return null;
        float width = bitmap.getWidth(), height = width * ratioWidth;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height / ratioWidth;
        }
        float left = (bitmap.getWidth() - width) / 2 / bitmap.getWidth();
        float top = (bitmap.getHeight() - height) / 2 / bitmap.getHeight();
        return new float[]{left, top, left + width / bitmap.getWidth(), top + height / bitmap.getHeight()};
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width == 0 && _dropWidth > 0) width = _dropWidth;
        setMeasuredDimension(width, (int) (width * _ratioWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (_bitmap == null || _points == null) return;
        Rect source = new Rect((int) (_points[0] * _bitmap.getWidth()), (int) (_points[1] * _bitmap.getHeight()),
                (int) (_points[2] * _bitmap.getWidth()), (int) (_points[3] * _bitmap.getHeight()));
        canvas.drawBitmap(_bitmap, source, new RectF(0, 0, getWidth(), getHeight()), _paint);
    }
}
