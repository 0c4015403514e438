/*
 * Draws the view's drawable clipped to a circle, with an optional stroked ring around it. Each
 * draw takes a Bitmap from the drawable, wraps it in a clamped BitmapShader and scales it
 * center-crop style, so the circle is filled with that shader instead of ImageView drawing the
 * drawable. Geometry is recalculated only when the view size changes, but the shader is rebuilt on
 * every draw.
 */
package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import drataren.workmates.R;

public class RoundImageView extends ImageView {
    private Paint mainPaint;
    private RectF mainRect;
    private Paint borderPaint;
    private RectF borderRect;
    private float borderSize;
    /**
     * Radius of the image circle, read only from the radius attribute; it is not derived from the
     * view size and stays 0 when no attributes are given.
     */
    private float radius;
    private int borderColor;
    private float borderRadius;
    private int currentWidth;
    private int currentHeight;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.mainRect = new RectF();
        this.borderRect = new RectF();
        this.mainPaint = new Paint();
        this.borderPaint = new Paint();

        if (attrs != null) {
            TypedArray data = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
            this.borderColor = data.getColor(R.styleable.RoundImageView_border_color, Color.WHITE);
            this.borderSize = data.getDimension(R.styleable.RoundImageView_border_width, 0);
            this.radius = data.getDimension(R.styleable.RoundImageView_radius, 0);
            data.recycle();
        }

        this.mainPaint.setAntiAlias(true);
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(this.borderColor);
        this.borderPaint.setStrokeWidth(this.borderSize);
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * onDraw never calls the superclass, so a filter set only on the ImageView would not show; it
     * is also put on the paint that actually fills the circle.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
        this.mainPaint.setColorFilter(cf);
        super.setColorFilter(cf);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable image = getDrawable();
        this.updatePaint(image);

        canvas.drawCircle(this.mainRect.centerX(), this.mainRect.centerY(), this.radius, this.mainPaint);
        if (this.borderSize > 0) canvas.drawCircle(this.borderRect.centerX(), this.borderRect.centerY(), this.borderRadius, this.borderPaint);
    }

    protected void updatePaint(Drawable drawable) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Rectangles and the border radius are recalculated only on a size change, so a value from
        // setRadiusSize lasts until the next resize.
        if (this.currentWidth != width || this.currentHeight != height) {
            this.currentWidth = width;
            this.currentHeight = height;

            this.mainRect.set(0, 0, width, height);
            if (this.borderSize > 0) {
                this.borderRect.set(this.mainRect);
                // The stroke is centered on the path, so half its width is taken off the radius to
                // keep the ring inside the view; a 100 by 80 view with a 4 px border gives min(38,
                // 48) = 38.
                this.borderRadius = Math.min((this.borderRect.height() - this.borderSize) * 0.5f, (this.borderRect.width() - this.borderSize) * 0.5f);
            }
        }

        // A drawable with no usable bitmap leaves the shader null, so the circle is filled with
        // the paint's plain color.
        Shader shader = null;
        Bitmap bitmap = this.getBitmapFromDrawable(drawable);
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The matrix has to be computed before setLocalMatrix reads it, otherwise the shader
            // would use the previous scaling.
            this.updateScale(this.mainRect.width(), this.mainRect.height(), bitmap.getWidth(), bitmap.getHeight());
            shader.setLocalMatrix(this.getImageMatrix());
        }
        this.mainPaint.setShader(shader);
    }

    /**
     * Returns the bitmap of a BitmapDrawable, or that of the first BitmapDrawable layer in a
     * LayerDrawable; any other drawable, or null, yields null.
     */
    protected Bitmap getBitmapFromDrawable(Drawable drawable) {
        Bitmap result = null;
        if (drawable instanceof BitmapDrawable) {
            result = ((BitmapDrawable) drawable).getBitmap();

        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;

            for (int index = 0; index < layers.getNumberOfLayers(); index++) {
                Drawable item = layers.getDrawable(index);
                if (item instanceof BitmapDrawable) {
                    return ((BitmapDrawable) item).getBitmap();
                }
            }
        }
        return result;
    }

    protected void updateScale(float width, float height, float bmpWidth, float bmpHeight) {
        float ratio;
        float dx = 0, dy;

        // Compares aspect ratios without dividing; for a 100 by 100 view and a 200 by 100 bitmap,
        // 20000 > 10000, so ratio = 1 and dx = (100 - 200) / 2 = -50, cropping 50 px from each
        // side.
        if ((bmpWidth * height) > (bmpHeight * width)) {
            ratio = height / bmpHeight;
            dx = (width - bmpWidth * ratio) * 0.5f;
            dy = 0;
        } else {
            ratio = width / bmpWidth;
            dx = 0;
            dy = (height - bmpHeight * ratio) * 0.5f;
        }

        Matrix matrix = this.getImageMatrix();
        matrix.set(null); //clear view matrix
        matrix.setScale(ratio, ratio); //set to new scale
        matrix.postTranslate(dx, dy); //set new position
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor);
    }

    /**
     * Sets only the ring radius; the image circle keeps its own radius.
     */
    public void setRadiusSize(int radiusSize) {
        this.borderRadius = radiusSize;

    }
}
