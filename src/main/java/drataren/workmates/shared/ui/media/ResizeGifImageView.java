package drataren.workmates.shared.ui.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An animated image view sized either to a fixed width and height, or to the full width it gets
 * with the height kept in a given width-to-height ratio.
 */
public class ResizeGifImageView extends AnimateImageView {
    private int _fixedWidth, _fixedHeight;
    private int _scaleWidth, _scaleHeight;

    public ResizeGifImageView(Context context) {
        super(context);
    }

    public ResizeGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFixedSize(int width, int height) {
        _fixedWidth = width;
        _fixedHeight = height;
        _scaleWidth = _scaleHeight = 0;
        requestLayout();
    }

    public void setScaleSize(int width, int height) {
        _scaleWidth = width;
        _scaleHeight = height;
        _fixedWidth = _fixedHeight = 0;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (_fixedWidth > 0 && _fixedHeight > 0) {
            setMeasuredDimension(_fixedWidth, _fixedHeight);
        } else if (_scaleWidth > 0 && _scaleHeight > 0) {
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, (int) ((long) width * _scaleHeight / _scaleWidth));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
