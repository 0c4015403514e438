/*
 * Builds a rounded button with a label by inflating a layout into this RelativeLayout and
 * restyling the inner body's GradientDrawable from XML attributes. A pressed color is shown
 * through a touch listener on the body, which calls performClick on the body on release. The
 * body's click listener, installed by setOnClickListener, passes that on to this view's own
 * listener through callOnClick.
 */
package drataren.workmates.shared.ui.recyclerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class GeneralRoundedButton extends RelativeLayout {
    private TextView _txtLabel;
    private Context _context;
    private RelativeLayout _viewBody;
    private boolean _isEnable;
    private int _background_color;
    private int _backgorund_press_color;
    private int _border_color;
    private final GradientDrawable _shapeDrawable;

    public GeneralRoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        _context = context;
        final View view = LayoutInflater.from(context).inflate(R.layout.button_customized_view_1, this);

        _txtLabel = view.findViewById(R.id.txtLabel);
        _viewBody = view.findViewById(R.id.viewBody);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GeneralRoundedButton);

        _txtLabel.setTextColor(a.getColor(R.styleable.GeneralRoundedButton_roundedTextColor, Color.GRAY));
        _isEnable = a.getBoolean(R.styleable.GeneralRoundedButton_roundedEnabled, true);

        _background_color = a.getColor(R.styleable.GeneralRoundedButton_roundedBackgroundColor, Color.TRANSPARENT);
        _backgorund_press_color = a.getColor(R.styleable.GeneralRoundedButton_roundedPressedColor, _background_color);
        _border_color = a.getColor(R.styleable.GeneralRoundedButton_roundedBorderColor, Color.GRAY);

        _txtLabel.setText(a.getString(R.styleable.GeneralRoundedButton_roundedLabel));

        // The layout's viewBody background must be a GradientDrawable or this cast throws; the
        // same instance is recolored on each press.
        _shapeDrawable = (GradientDrawable) _viewBody.getBackground();
        // The stroke width of 2 is in pixels.
        _shapeDrawable.setStroke(2, _border_color);
        _shapeDrawable.setColor(_background_color);
        _shapeDrawable.setCornerRadius(a.getDimension(R.styleable.GeneralRoundedButton_roundedCornerRadius, 0));
        a.recycle();

        // The listener is installed only when a distinct pressed color was given, since the
        // pressed color defaults to the normal one.
        if (_background_color != _backgorund_press_color) {

            _viewBody.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View touchedView, MotionEvent event) {
                    switch (event.getAction()) {
                        // Returning true for ACTION_DOWN keeps the following UP or CANCEL events
                        // coming to this listener.
                        case MotionEvent.ACTION_DOWN: {
                            _shapeDrawable.setColor(_backgorund_press_color);
                            return true;
                        }
                        case MotionEvent.ACTION_UP: {
                            _shapeDrawable.setColor(_background_color);
                            // The click fires on every release wherever the finger ended up; a
                            // cancel only restores the color.
                            touchedView.performClick();
                            return true;
                        }
                        case MotionEvent.ACTION_CANCEL: {
                            _shapeDrawable.setColor(_background_color);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
    }

    public void setText(String text) {
        _txtLabel.setText(text);
    }

    public void setTextColor(int color) {
        _txtLabel.setTextColor(color);
    }

    @Override
    public void setBackground(Drawable background) {
        // The View constructor can call setBackground before _viewBody is assigned, so such calls
        // fall back to the outer layout.
        if (_viewBody == null) {
            super.setBackground(background);
            return;
        }
        _viewBody.setBackground(background);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        _viewBody.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callOnClick();
            }
        });
    }
}
