/*
 * Image view whose height is a fixed fraction of its measured width, one third by default.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioImageView extends ImageView
{
    private float ratioWidth = 0.33333334f;

    public RatioImageView(Context context)
    {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs)
    {

        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The width is taken straight from the spec size, whatever its mode, and the height is the
     * width times the ratio, truncated to int; for example, 300 wide gives 100 high. A ratio of 0
     * falls back to normal ImageView measuring.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (ratioWidth == 0)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else
        {
            int iWidth = MeasureSpec.getSize(widthMeasureSpec);
            int iHeight = (int) (iWidth * ratioWidth);
            setMeasuredDimension(iWidth, iHeight);
        }
    }


    /**
     * Takes effect at the next measure pass.
     */
    public void setRatio(float ratio)
    {
        ratioWidth = ratio;
    }
}
