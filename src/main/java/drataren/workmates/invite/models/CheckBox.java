package drataren.workmates.invite.models;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.model.CheckBoxWrapper;

/**
 * In the unchecked state it is a wide pill showing the title. In the checked state it shrinks to a
 * square MIN_HEIGHT_DP wide and shows the tick icon. Both states can be reached with or without a
 * 300 ms bounce animation.
 */
public class CheckBox extends RelativeLayout implements View.OnClickListener, CheckBoxWrapper {
    private Context _context;

    private FrameLayout _viewCheckbox;
    private TextView _txtTitle;
    private ImageView _imgChecked;

    private String _title;
    private boolean _isChecked;
    private int deltaPixel;
    private int _maxWidthPixel;
    private int _minHeightPixel;
    private int _maxHeightPixel;

    // Extra width added while animating (in DPs)
    private final int DELTA = 6;
    // Height of the checkbox, also its width when checked (in DPs)
    private final int MIN_HEIGHT_DP = 24;

    private Delegate<Boolean> _onCheckedChange;
    private Delegate<Object> _onSendFail;

    // region constructor & ui init
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this._context = context;

        // get atributes from layout xml
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckBox);
        // Attributes are read by index, so they depend on the declaration order inside
        // R.styleable.CheckBox: 0 is the checked flag and 1 is the title.
        this._isChecked = a.getBoolean(0, false);
        this._title = a.getString(1);
        a.recycle();
        View v = LayoutInflater.from(getContext()).inflate(R.layout.checkbox_customized_view, this);
        _init(v);
    }

    @Override
    protected void onAttachedToWindow() {
        // The layout params need an explicit pixel width. The unchecked width leaves deltaPixel
        // spare for the overshoot, e.g. a 300 px layout at density 2 gives delta 12 px and an
        // unchecked width of 288 px.
        super.onAttachedToWindow();
        // get max width of checked checkbox
        _maxWidthPixel = getLayoutParams().width - deltaPixel;
        // update UI
        renderUI();
    }

    private void _init(View v) {
        // This has to be set in the constructor, because onAttachedToWindow subtracts it when it
        // computes _maxWidthPixel.
        this.deltaPixel = _getPixels(DELTA);

        this._viewCheckbox = (FrameLayout) this.findViewById(R.id.viewCheckbox);
        this._viewCheckbox.setOnClickListener(this);

        this._txtTitle = (TextView) this.findViewById(R.id.txtCheckbox);
        this._txtTitle.setText(this._title);

        this._imgChecked = (ImageView) v.findViewById(R.id.imgChecked);
        this._minHeightPixel = _getPixels(MIN_HEIGHT_DP);
        // The height bounces 6 dp above the resting height, e.g. 24 to 30 dp.
        this._maxHeightPixel = _getPixels(MIN_HEIGHT_DP + DELTA);
    }
    // endregion

    // region handle event

    @Override
    public void onClick(View view) {
    }

    private void renderUI() {
        ViewGroup.LayoutParams layoutParams;
        // checkbox view
        layoutParams = this._viewCheckbox.getLayoutParams();
        layoutParams.width = (_isChecked ? _minHeightPixel : _maxWidthPixel);
        this._viewCheckbox.setLayoutParams(layoutParams);

        // show icon when checked, text otherwise
        this._imgChecked.clearAnimation();
        this._imgChecked.setVisibility(_isChecked ? View.VISIBLE : View.INVISIBLE);

        this._txtTitle.clearAnimation();
        this._txtTitle.setVisibility(_isChecked ? View.INVISIBLE : View.VISIBLE);

        // The cast assumes the checkbox background in the layout is a shape drawable; any other
        // drawable throws here.
        GradientDrawable background = (GradientDrawable) this._viewCheckbox.getBackground();
        // change background color/ border
        background.setStroke(2, _context.getResources().getColor(_isChecked ? R.color.darkGreen : R.color.blue900));
        this._viewCheckbox.setBackground(background);
    }

    // convert dp to pixel
    private int _getPixels(int dp) {
        // The result is truncated toward zero, e.g. 24 dp at density 1.5 gives 36 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, this._context.getResources().getDisplayMetrics());
    }
    // endregion

    // region animation
    private void _executeAnimation(boolean checked) {
        // visible text and icon when animate back and forth
        this._txtTitle.setVisibility(View.VISIBLE);
        this._imgChecked.setVisibility(View.VISIBLE);

        if (checked) {
            // You just just check your current width (the current, short Width)
            int previousWidth = this._viewCheckbox.getWidth();
            // Set a temporary width
            // temporary width is animated view size
            // You should add this temporary width to your current width
            // In here is added again 6 DPs just to see the magic
            final int temporaryWidth = previousWidth + _getPixels(DELTA);
            // first animation: scale width
            _sizeAnimation(this._viewCheckbox, true, previousWidth, temporaryWidth, 100, new Delegate() {
                @Override
                public void execute(Object sender, Object model) {
                    // change background color on checked
                    GradientDrawable background = (GradientDrawable) _viewCheckbox.getBackground();
                    background.setStroke(2, _context.getResources().getColor(R.color.darkGreen));
                    _viewCheckbox.setBackground(background);
                    // second animation after first animation finished: scale width from temporary width to height
                    _sizeAnimation(_viewCheckbox, true, temporaryWidth, _minHeightPixel, 200, null);
                }
            });
            // first animation: scale height (small to big)
            _sizeAnimation(this._viewCheckbox, false, this._minHeightPixel, this._maxHeightPixel, 100, new Delegate() {
                @Override
                public void execute(Object sender, Object model) {
                    // second animation after first one finished: scale height (big to small)
                    _sizeAnimation(_viewCheckbox, false, _maxHeightPixel, _minHeightPixel, 200, null);
                }
            });

            // text slide down animation
            Animation txtAnimation = AnimationUtils.loadAnimation(_context, R.anim.checkbox_text);
            this._txtTitle.startAnimation(txtAnimation);

            // icon animation
            Animation imgAnimation = AnimationUtils.loadAnimation(_context, R.anim.checkbox_icon);
            this._imgChecked.startAnimation(imgAnimation);
        } else {
            // Roll back animation -> the same logic
            // first animation: scale width
            final int temporaryWidth = this._maxWidthPixel + this.deltaPixel;
            // This path starts from the checked square width, not from the current width. The 200
            // ms plus 100 ms phases mirror the height chain.
            this._sizeAnimation(this._viewCheckbox, true, this._minHeightPixel, temporaryWidth, 200, new Delegate() {
                @Override
                public void execute(Object sender, Object model) {
                    // change background color when fininshed first animation
                    GradientDrawable background = (GradientDrawable) _viewCheckbox.getBackground();
                    background.setStroke(2, _context.getResources().getColor(R.color.blue900));
                    _viewCheckbox.setBackground(background);
                    // second animation
                    _sizeAnimation(_viewCheckbox, true, _maxWidthPixel + deltaPixel, _maxWidthPixel, 100, null);
                }
            });

            // first animation: scale height
            this._sizeAnimation(this._viewCheckbox, false, this._minHeightPixel, this._maxHeightPixel, 200, new Delegate() {
                @Override
                public void execute(Object sender, Object model) {
                    // second animation
                    _sizeAnimation(_viewCheckbox, false, _maxHeightPixel, _minHeightPixel, 100, null);
                }
            });

            // animate back and forth text and icon
            // slide up text
            Animation txtAnimation = AnimationUtils.loadAnimation(_context, R.anim.checkbox_text_rollback);
            this._txtTitle.startAnimation(txtAnimation);

            Animation imgAnimation = AnimationUtils.loadAnimation(_context, R.anim.checkbox_icon_rollback);
            this._imgChecked.startAnimation(imgAnimation);
        }
    }

    // animate widget size
    // isWidthAnimation: true -> animation for widget width; else for widget height
    private void _sizeAnimation(final ViewGroup viewGroup, final boolean isWidthAnimation, int from, int to, int duration,
                                final Delegate onFinish) {
        // Every frame rewrites the layout params, which triggers a relayout of the view.
        ValueAnimator anim = ValueAnimator.ofInt(from, to);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
                if (isWidthAnimation) {
                    layoutParams.width = val;
                } else {
                    layoutParams.height = val;
                }
                viewGroup.setLayoutParams(layoutParams);
            }
        });
        anim.setDuration(duration);
        // start() may report onAnimationStart before this listener is attached. That only works
        // because the start callback is empty; the end callback still arrives on a later frame.
        anim.start();
        // callback when animation has finished
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // A null onFinish ends the chain, which is how the second phase stops.
                if (onFinish != null) {
                    onFinish.execute(null, null);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }
    // endregion

    // region public methods
    @Override
    public void setChecked(Boolean checked) {
        // This is a no-op when the state is unchanged or the view is disabled, so the listener
        // fires only on a real change. A null argument throws when it is unboxed.
        if (checked == _isChecked || !this.isEnabled()) {
            return;
        }
        _isChecked = checked;
        renderUI();

        // The listener runs after the UI has been updated and receives the new state.
        if(this._onCheckedChange != null)
            this._onCheckedChange.execute(this, this._isChecked);
    }
    public void setChecked(Boolean checked, Boolean animate){
        if (checked == _isChecked || !this.isEnabled()) {
            return;
        }
        _isChecked = checked;

        // The animation ends in the same sizes renderUI sets, but it leaves both the text and the
        // icon visible.
        if(animate)
            _executeAnimation(_isChecked);
        else
            renderUI();

        if(this._onCheckedChange != null)
            this._onCheckedChange.execute(this, this._isChecked);
    }

    @Override
    public void setOnCheckedChangeListener(Delegate<Boolean> listener){
        _onCheckedChange = listener;
    }

    public void setOnSendFailListener(Delegate<Object> listener){

        this._onSendFail = listener;
    }

    @Override
    public boolean isChecked() {return this._isChecked;}

    @Override
    public View getView()
    {
        return this;
    }
}
