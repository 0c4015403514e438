/*
 * Shows any image as a centre-cropped bitmap clipped to a rounded rectangle, with an optional
 * stroked border. Each drawable passed in, or each layer of a transition, is turned into a bitmap
 * and wrapped in the inner RoundDrawable. That drawable reads the view's radius, border width and
 * border colour while drawing. The scale type is fixed at CENTER_CROP, and other scale types or
 * adjustViewBounds are refused with an exception.
 */
package drataren.android.media.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.util.AttributeSet;

import drataren.android.media.R;

public class RoundImageView extends ImageView {

    private float _radius;
    private float _borderWidth;
    private int   _borderColor;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);

            _radius = ta.getDimension(R.styleable.RoundImageView_radius, 0);
            _borderWidth = ta.getDimension(R.styleable.RoundImageView_border_width, 0);
            // The border colour defaults to opaque white when the attribute is absent.
            _borderColor = ta.getInt(R.styleable.RoundImageView_border_color, 0xffffffff);

            ta.recycle();
        }
    }

    @Override
    public ScaleType getScaleType() {
        return ScaleType.CENTER_CROP;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // CENTER_CROP is accepted but changes nothing, since getScaleType always reports it.
        if (scaleType != ScaleType.CENTER_CROP) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Each layer is wrapped separately so the cross-fade still runs between rounded images.
        if (drawable instanceof TransitionDrawable) {
            LayerDrawable td = (LayerDrawable) drawable;

            try {
                int count = -1;
                // Visits each layer in turn
                while (++count < td.getNumberOfLayers()) {
                    drawable = td.getDrawable(count);
                    // LayerDrawable.setDrawable exists from Android M on; below that the layers
                    // are kept as they are and the transition is set unchanged.
                    if (!(drawable instanceof RoundDrawable) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        td.setDrawable(count, new RoundDrawable(_toBitmap(drawable)));
                    }
                }

                super.setImageDrawable(td);
                return;
            } catch (Exception e) {
                // NoOp
            }
        }
        // A null or unconvertible drawable still becomes a RoundDrawable with no bitmap, which
        // draws nothing.
        if (!(drawable instanceof RoundDrawable)) {
            drawable = new RoundDrawable(_toBitmap(drawable));
        }

        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap goes through setImageDrawable, which still wraps it in an empty
        // RoundDrawable.
        setImageDrawable(bitmap == null ? null : new RoundDrawable(bitmap));
    }

    private Bitmap _toBitmap(Drawable drawable) {
        Bitmap bitmap = null;

        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            try {
                // Renders the drawable at its intrinsic size into a fresh ARGB_8888 bitmap; any
                // Throwable, including running out of memory, leaves the result null.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);

            } catch (Throwable ignore) {
                // NoOp
            }
        }

        return bitmap;
    }

    /**
     * Reads _radius, _borderColor and _borderWidth from the view on every draw.
     */
    private class RoundDrawable extends Drawable {
        private       int    _width;
        private       int    _height;

        private final Paint        _paint       = new Paint();
        private final Paint        _borderPaint = new Paint();
        private final RectF        _rect        = new RectF();
        private final RectF        _borderRect  = new RectF();
        private final Matrix       _matrix      = new Matrix();
        private final Bitmap       _bitmap;
        private final BitmapShader _shader;

        public RoundDrawable(Bitmap bitmap) {
            this._bitmap = bitmap;
            // CLAMP repeats edge pixels outside the bitmap; with centre-crop scaling the bitmap
            // already covers the bounds.
            this._shader = _bitmap == null ? null : new BitmapShader(_bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            _paint.setColor(Color.WHITE);
            _paint.setAntiAlias(true);
            _paint.setShader(_shader);

            _borderPaint.setStyle(Paint.Style.STROKE);
            _borderPaint.setAntiAlias(true);

            _borderPaint.setStrokeWidth(_borderWidth);
        }

        @Override
        public void draw(Canvas canvas) {
            if (_bitmap == null) {
                return;
            }

            int width  = this.getBounds().width();
            int height = this.getBounds().height();

            // Rects and the shader matrix are rebuilt only when the bounds size changes. Both
            // start at 0, so the first draw with a real size builds them.
            if (width != _width || height != _height) {
                _width = width;
                _height = height;

                _updateRect(width, height);
                _scaleBitmap(width, height);
            }

            canvas.drawRoundRect(_rect, _radius, _radius, _paint);

            // The border is drawn over the image edge, with its colour and width read fresh from
            // the view on each draw.
            if (_borderWidth != 0 && _borderRect.width() > 0) {
                _borderPaint.setColor(_borderColor);
                _borderPaint.setStrokeWidth(_borderWidth);
                canvas.drawRoundRect(_borderRect, _radius, _radius, _borderPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            // Invalidates only on a real change, which avoids needless redraws.
            if (_paint.getAlpha() != alpha) {
                _paint.setAlpha(alpha);
                invalidateSelf();
            }
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            _paint.setColorFilter(cf);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return _bitmap != null && !_bitmap.hasAlpha() && _paint.getAlpha() == 255 ? PixelFormat.OPAQUE :
                    PixelFormat.TRANSLUCENT;
        }

        public void _updateRect(int width, int height) {
            float halfBorder = _borderWidth / 2;
            // For a border of 4 on a width of 100, the border rect is 2..98 and the image rect,
            // inset by 2, is 4..96. The stroke is centred on its rect.
            _borderRect.set(halfBorder, halfBorder, width - halfBorder, height - halfBorder);

            _rect.set(_borderRect);
            // With no border, halfBorder is 0 and the image fills the whole bounds.
            if (_borderWidth > 0) {
                _rect.inset(halfBorder, halfBorder);
            }
        }

        private void _scaleBitmap(float width, float height) {
            float vWidth  = width * 1.0f;
            float vHeight = height * 1.0f;
            float iWidth  = _bitmap.getWidth() * 1.0f;
            float iHeight = _bitmap.getHeight() * 1.0f;

            // Centre-crop: the larger ratio makes the bitmap cover both sides. A 200x100 view and
            // a 100x100 bitmap give scale 2, a 200x200 image, dx 0 and dy -50, so 50 is cut from
            // the top and from the bottom.
            float scale       = Math.max(vWidth / iWidth, vHeight / iHeight);
            float translateDx = (vWidth - iWidth * scale) / 2f;
            float translateDy = (vHeight - iHeight * scale) / 2f;

            _matrix.set(null);
            _matrix.setScale(scale, scale);
            _matrix.postTranslate(translateDx, translateDy);

            // The matrix is relative to the bounds, not the inset rect, so the border covers the
            // image edge instead of shrinking the image.
            _shader.setLocalMatrix(_matrix);
        }
    }
}
