/*
 * Draws a shimmer placeholder: a strip with a gradient background is added as the last child and
 * slid across the layout by an endlessly repeating translation. startAnimation sets a flag, and
 * the sweep begins once the layout has a width, because each onLayout tries to start it again.
 * finishAnimation cancels the sweep and hides the strip. Detaching stops the sweep but keeps the
 * flag, so a later layout starts it again.
 */
package drataren.workmates.shared.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import drataren.workmates.R;

public class LoadingLayout  extends FrameLayout
{
    private int         _duration = 800;
    private float       _loadingWidth;
    private boolean     _isStartAnimation, _reverse;
    private int         _startOffset;

    private View        _loadingView;
    private Animation   animation;


    public LoadingLayout(Context context)
    {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Without an AttributeSet the strip width and start offset stay 0, not the defaults of 100
     * used when reading attributes.
     */
    public LoadingLayout(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        if (attrs != null)
        {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
            _loadingWidth = ta.getDimension(R.styleable.LoadingLayout_loadingWidth, 100f);
            _startOffset = ta.getInt(R.styleable.LoadingLayout_loadingStartOffset, 100);
            _reverse = ta.getBoolean(R.styleable.LoadingLayout_loadingReverse, false);
            ta.recycle();
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        if (_loadingView == null)
        {
            // The strip is _loadingWidth wide and is pulled left by the same negative start
            // margin, so at rest it sits just outside the left edge.
            _loadingView = new FrameLayout(getContext());
            LayoutParams layoutParams = new LayoutParams((int) _loadingWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMarginStart(-(int) _loadingWidth);
            _loadingView.setLayoutParams(layoutParams);
            _loadingView.setBackgroundResource(R.drawable.loading_gradient_background);
            addView(_loadingView);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        _startAnimation();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        _finishAnimation();
        super.onDetachedFromWindow();
    }

    private void _startAnimation()
    {
        // Before the first layout pass the width is 0 and the travel distance cannot be computed;
        // onLayout calls this again later.
        if (getWidth() == 0)
            return;

        // onLayout runs often, so checking for a current animation keeps a running sweep from
        // being restarted on every pass.
        if (_isStartAnimation && _loadingView != null && _loadingView.getAnimation() == null)
        {
            // Example: with width 300 and strip width 100 the margin places the strip at -100..0.
            // Translating it from -100 to 400 moves it from -200..-100 to 300..400, so it fully
            // crosses the view.
            animation = new TranslateAnimation(-_loadingWidth, getWidth() + _loadingWidth, 0, 0);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setStartOffset(_startOffset);
            animation.setDuration(_duration);

            // REVERSE makes the strip sweep back instead of jumping to the left edge on each
            // repeat.
            if (_reverse)
                animation.setRepeatMode(Animation.REVERSE);

            _loadingView.setVisibility(VISIBLE);
            _loadingView.startAnimation(animation);
        }
    }

    private void _finishAnimation()
    {
        if (!_isStartAnimation)
            return;

        if (animation != null)
            animation.cancel();

        if (_loadingView != null)
        {
            _loadingView.setAnimation(null);
            _loadingView.setVisibility(GONE);
        }
    }

    public void startAnimation()
    {
        _isStartAnimation = true;
        _startAnimation();
    }

    public void finishAnimation()
    {
        // This call must come before the flag is cleared, because _finishAnimation does nothing
        // once the flag is false.
        _finishAnimation();
        _isStartAnimation = false;
    }

    public void toggleAnimation(boolean isStart)
    {
        if (isStart)
        {
            startAnimation();
        }
        else
        {
            finishAnimation();
        }
    }
}
