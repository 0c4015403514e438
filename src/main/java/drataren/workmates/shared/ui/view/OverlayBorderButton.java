/*
 * Inflates a fixed icon-and-text layout into this horizontal container. When the view is declared
 * in XML, its attributes set the icon resource and the text; there are no setters, so the content
 * is fixed after construction.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;

public class OverlayBorderButton extends LinearLayout
{
    private ImageView _imgIcon;
    private TextView _txtAction;

    public OverlayBorderButton(Context context)
    {
        this(context, null);
    }

    public OverlayBorderButton(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public OverlayBorderButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Inflating with this as root attaches the layout's views directly under this container,
        // so the lookups below find them.
        View _rootView = LayoutInflater.from(context).inflate(R.layout.btn_overlay_view, this);
        _imgIcon = _rootView.findViewById(R.id.imgIcon);
        _txtAction = _rootView.findViewById(R.id.txtAction);

        if (attrs != null)
        {
            TypedArray styleAttr = context.obtainStyledAttributes(attrs, R.styleable.OverlayBorderButton);
            // A missing icon attribute yields resource id 0, which is passed to setImageResource
            // unchanged.
            int iconRes = styleAttr.getResourceId(R.styleable.OverlayBorderButton_overlayIcon, 0);
            String text = styleAttr.getString(R.styleable.OverlayBorderButton_overlayText);

            _imgIcon.setImageResource(iconRes);
            _txtAction.setText(text);

            // Released after reading because TypedArray objects are pooled.
            styleAttr.recycle();
        }
    }
}
