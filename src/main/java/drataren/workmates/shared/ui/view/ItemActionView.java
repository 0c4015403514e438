/*
 * Inflates a fixed layout of an icon and a label into this row and fills them from XML attributes
 * when the view is declared in a layout. Code can change the icon and text later through the two
 * setters, while the icon tint is only applied from XML.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class ItemActionView extends LinearLayout
{
    private final TransformImage    _imgIcon;
    private final TextView          _txtText;

    public ItemActionView(Context context)
    {
        this(context, null);
    }

    public ItemActionView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here. The child views are looked up right after inflation, and
     * the setters below rely on them.
     */
    public ItemActionView(Context context, AttributeSet attrSet, int defStyle)
    {
        super(context, attrSet, defStyle);
        View _rootView = LayoutInflater.from(context).inflate( R.layout.item_action_view, this);
        _txtText = _rootView.findViewById(R.id.txtText);
        _imgIcon = _rootView.findViewById(R.id.imgIcon);

        if (attrSet != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrSet, R.styleable.ItemActionView);

            // A color of 0 is also what a missing attribute returns, and it is taken to mean no
            // tint, so only a non-zero value reaches setColorFilter.
            int color = ta.getColor(R.styleable.ItemActionView_itemActionColor, 0);
            int icon = ta.getResourceId(R.styleable.ItemActionView_itemActionIcon, 0);
            String text = ta.getString(R.styleable.ItemActionView_itemActionText);


            _imgIcon.setImageResource(icon);
            _txtText.setText(text);

            if (color != 0)
                _imgIcon.setColorFilter(color);

            // TypedArray instances are pooled, so this one is released once all values are read.
            ta.recycle();
        }
    }

    public void setIcon(int res)
    {
        _imgIcon.setImageResource(res);
    }


    public void setText(String text)
    {
        _txtText.setText(text);
    }
}
