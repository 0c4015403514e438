/*
 * Shows a posting target row inflated from a fixed layout: an icon, a title, a description, a
 * settings icon, a more icon and two separator lines. XML attributes can recolor the separators
 * and both texts. At runtime, callers change the description and the icon, and show or hide the
 * two extra icons.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;

public class PostingToView extends LinearLayout
{
    private final View          _separatePostingTop;
    private final View          _separatePostingBottom;
    private final TextView      _txtPostingTo;
    private final TextView      _txtPostingDes;
    private final TransformImage _imgPostingTo;
    private final ImageView     _imgSetting;
    private final ImageView     _imgMore;

    public PostingToView(Context context)
    {
        this(context, null);
    }

    public PostingToView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PostingToView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children here, and the returned root
        // is this view, so the lookups below search its own children.
        ViewGroup _rootView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.posting_to_layout, this);


        _separatePostingTop = _rootView.findViewById(R.id.separatePostingTop);
        _separatePostingBottom = _rootView.findViewById(R.id.separatePostingBottom);
        _txtPostingTo = _rootView.findViewById(R.id.txtPostingTo);
        _txtPostingDes = _rootView.findViewById(R.id.txtPostingDes);
        _imgPostingTo = _rootView.findViewById(R.id.imgPostingTo);
        _imgSetting = _rootView.findViewById(R.id.imgSetting);
        _imgMore = _rootView.findViewById(R.id.imgMore);

        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PostingToView);

            // 0 is both the default and the signal to keep the layout's own colors.
            int colorSeparate = ta.getColor(R.styleable.PostingToView_postingSeparatorColor, 0);
            int colorText = ta.getColor(R.styleable.PostingToView_postingTextColor, 0);

            if (colorSeparate != 0)
                _separatePostingTop.setBackgroundColor(colorSeparate);

            if (colorSeparate != 0)
                _separatePostingBottom.setBackgroundColor(colorSeparate);

            if (colorText != 0)
            {
                _txtPostingTo.setTextColor(colorText);
                _txtPostingDes.setTextColor(colorText);
            }

            ta.recycle();
        }
    }

    public void hideMore()
    {
        // GONE removes the icon from layout, so the other children in this LinearLayout take its
        // space.
        _imgMore.setVisibility(GONE);
    }

    public void showSetting(boolean isShow)
    {
        _imgSetting.setVisibility(isShow ? VISIBLE : GONE);
    }


    public void setDescription(String description)
    {
        _txtPostingDes.setText(description);
    }

    /**
     * The icon is chosen in the order world, channel, then people, so isGroup only affects the
     * description alpha and never selects an icon of its own. Example: with only isGroup true, the
     * people icon shows at full alpha. With all three false, the same icon shows and the
     * description is dimmed to 0.4.
     */
    public void setPostingIcon(boolean isWorld, boolean isGroup, boolean isChannel, int color)
    {
        boolean isPeople = isWorld || isGroup || isChannel;

        _imgPostingTo.setTransformColor(color);
        _txtPostingDes.setAlpha(isPeople ? 1f : 0.4f);

        int iconRes;
        if (isWorld)
            iconRes = R.drawable.ic_world;
        else if (isChannel)
            iconRes = R.drawable.ic_channel;
        else
            iconRes = R.drawable.ic_people;

        _imgPostingTo.setImageResource(iconRes);
    }
}
