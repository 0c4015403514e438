/*
 * Custom icon-and-label button whose image, title, colours, image spacing and text size all come
 * from XML attributes. _init reads those attributes once, at construction. Afterwards, setActive
 * switches between full opacity with the active colour filter and half opacity with no filter at
 * all.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.Image.ImageHelper;

public class ImageButton extends LinearLayout {
    private ImageView _image;
    private TextView _txtTitle;
    /**
     * Starts as false, so a first call to setActive(false) changes nothing, and the default colour
     * filter set in _init stays in place.
     */
    private boolean _isActive;

    private int _activeColor;
    private int _textColor;
    private int _defaultColor;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context, attrs);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context, attrs);
    }

    /**
     * A call with the current value is ignored.
     */
    public void setActive(boolean active) {
        if (active != _isActive) {
            _isActive = active;
            setAlpha(active ? 1.0f : 0.5f);
            if (active) {
                ImageHelper.setFilterColor(_image, _activeColor);
            } else {
                // Deactivating clears every filter, including the default colour from _init, so
                // the image then shows its own colours.
                _image.setColorFilter(null);
            }
        }
    }

    private void _init(Context context, AttributeSet attrs) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.image_button_layout, this);
        _image = (ImageView) view.findViewById(R.id.image);
        _txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        int imageMargin = 0;
        float textSize = 0;
        if (attrs != null) {
            // Defaults are black for the active and text colours, 0 for the default colour and the
            // margin, and -1 for the text size; these defaults are tested below.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageButton);
            _txtTitle.setText(ta.getString(R.styleable.ImageButton_imageTitle));
            _image.setImageResource(ta.getResourceId(R.styleable.ImageButton_imageSrc, 0));
            _activeColor = ta.getColor(R.styleable.ImageButton_imageActiveColor, Color.BLACK);
            _defaultColor = ta.getColor(R.styleable.ImageButton_imageDefaultColor, 0);
            imageMargin = ta.getDimensionPixelOffset(R.styleable.ImageButton_imageMargin, 0);
            _textColor = ta.getColor(R.styleable.ImageButton_imageTextColor, Color.BLACK);
            // getDimension returns pixels, which is why setTextSize below uses COMPLEX_UNIT_PX.
            textSize = ta.getDimension(R.styleable.ImageButton_imageTextSize, -1);
            ta.recycle();
        }

        // The margin is applied only to the image's right side; a margin of 0 keeps the layout's
        // own params.
        if (imageMargin != 0) {
            LinearLayout.LayoutParams imgContainerParams = (LinearLayout.LayoutParams) _image.getLayoutParams();
            imgContainerParams.setMargins(0, 0, imageMargin, 0);
            _image.setLayoutParams(imgContainerParams);
        }

        // -1 means the size attribute is absent, so the layout's own text size is kept.
        if (textSize != -1) {
            _txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // Without attrs, _textColor stays 0, which is a fully transparent colour.
        _txtTitle.setTextColor(_textColor);

        // A default colour of 0 means no filter, so 0 cannot serve as a real default filter colour
        // here.
        if (_defaultColor != 0)
            ImageHelper.setFilterColor(_image, _defaultColor);
    }
}
