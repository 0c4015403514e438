/*
 * Reaction picker bar: a row of reaction icons that a caller opens, steers with touch positions
 * and closes with a chosen reaction. setShareElement must be called before startReact, exitReact,
 * touchMoveEvent or react, because they all use the hint text and the two shared image views it
 * supplies. bindReaction fills the row with one tagged icon per reaction type. startReact moves
 * the holder image toward the bar and then reveals the bar, and touchMoveEvent highlights the icon
 * under the finger and shows its hint. react then either just closes the bar, or unhighlights the
 * icon, closes the bar, and flies the chosen icon out before reporting its type.
 */
package drataren.workmates.social.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.List;

import kotlin.Pair;

import drataren.workmates.R;
import drataren.workmates.kotlin.feed.store.FeedHelper;
import drataren.workmates.shared.ui.ReverseInterpolator;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialUIHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class ReactionView extends LinearLayout {
    /**
     * Vertical slack used by _isInReact: y must lie between -(bar height + this value) and this
     * value.
     */
    private int _reactHeight;
    private Context _context;
    /**
     * The icon currently under the finger; when it is null, react only closes the bar.
     */
    private View _selectedReactView;

    private int _reactSize;
    private int _marginReact;

    private TextView _txtReactHint;
    private ImageView _shareReactView;
    private ImageView _shareReactViewHolder;

    public ReactionView(Context context) {
        super(context);
        _init();
    }

    public ReactionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public ReactionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
        _context = getContext();
        // Icon size, first-icon margin and touch-band height are derived through
        // UIHelper.convertPxToDp from 24, 8 and 48.
        _reactSize = UIHelper.convertPxToDp(this, 24);
        _marginReact = UIHelper.convertPxToDp(this, 8);
        _reactHeight = UIHelper.convertPxToDp(this, 48);
    }

    /**
     * Both bounds are strict; for example, with a height of 100 and a _reactHeight of 48, y is
     * accepted only between -148 and 48, exclusive.
     */
    private boolean _isInReact(float x, float y, int margin, int width) {
        return x > margin && x < width && y < _reactHeight && y > -(getHeight() + _reactHeight);
    }

    private void _setAnimation(boolean isActive) {
        _setAnimation(isActive, null);
    }

    /**
     * Plays the highlight animation on the selected icon, or plays it reversed to unhighlight;
     * with no selection nothing plays and actionAnimationEnd is never called.
     */
    private void _setAnimation(boolean isActive, final Action0 actionAnimationEnd) {
        if (_selectedReactView != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.reaction_bar_item_highlight);

            if (!isActive) {
                // Undoes a highlight by running the same animation through ReverseInterpolator.
                animation.setInterpolator(new ReverseInterpolator());
            }
            if (actionAnimationEnd != null) {
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        actionAnimationEnd.call();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            _selectedReactView.startAnimation(animation);
        }
    }

    public void exitReact() {
        // Uses the same path as startReact, played through ReverseInterpolator so the holder
        // travels back.
        AnimationSet animationSet = getBeginReactAnimation();
        animationSet.setInterpolator(new ReverseInterpolator());

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The holder hides again once its return trip finishes.
                _shareReactViewHolder.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The hint is hidden at once rather than animated.
        _txtReactHint.setVisibility(INVISIBLE);
        _shareReactViewHolder.setVisibility(View.VISIBLE);
        _shareReactViewHolder.startAnimation(animationSet);
        Animation reactionBarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.reaction_bar_enter);
        reactionBarAnimation.setInterpolator(new ReverseInterpolator());
        reactionBarAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar becomes invisible only after its exit animation ends, so it stays on
                // screen while the animation plays.
                ReactionView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(reactionBarAnimation);
    }

    public void startReact() {
        // The bar is shown only after the holder's move finishes; it then plays its own enter
        // animation.
        AnimationSet animationSet = getBeginReactAnimation();
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ReactionView.this.setVisibility(View.VISIBLE);
                // The holder is hidden as the bar takes its place.
                _shareReactViewHolder.setVisibility(INVISIBLE);
                Animation reactionBarAnimation = AnimationUtils.loadAnimation(_context, R.anim.reaction_bar_enter);
                ReactionView.this.startAnimation(reactionBarAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _shareReactViewHolder.setVisibility(View.VISIBLE);
        _shareReactViewHolder.startAnimation(animationSet);
    }

    public void bindReaction(List<String> reactions) {
        // Old icons are removed first, so a null list leaves the bar empty.
        this.removeAllViews();
        if (reactions == null) return;

        // Only the first icon gets this leading margin and later icons get 0; _marginReact is
        // passed to every icon as the other spacing.
        int margin = _marginReact;
        // the feed state refills its reactions list in place on its own thread: read a copy
        for (String reactType : new java.util.ArrayList<>(reactions)) {
            // The pair gives the label (first) and the drawable id (second) for the reaction type.
            Pair<String, Integer> reactInfo = FeedHelper.INSTANCE.getReactInfo(_context, reactType);
            ImageView imageView = SocialUIHelper.getReactImageView(_context, reactInfo.getSecond(), _reactSize, margin, _marginReact);
            // The tag carries the label, drawable and type so that touchMoveEvent and
            // _animationReact can read them back from the view.
            imageView.setTag(new ReactModel(reactInfo.getFirst(), reactInfo.getSecond(), reactType));
            this.addView(imageView);
            margin = 0;
        }
    }

    public AnimationSet getBeginReactAnimation() {
        // For example, with left 20, right 220, 5 icons and a margin of 8: (200 / 2) - 20 + 8 * 2
        // = 96; both divisions are integer divisions.
        float offsetX = (float) ((getRight() - getLeft()) / 2) - getLeft() + _marginReact * (getChildCount() / 2);
        // The negated distance from the bar's vertical centre to the holder's top; for example,
        // top 100, bottom 160 and holder top 300 give -(300 - 160 + 30) = -170.
        float offsetY = (_shareReactViewHolder.getTop() - getBottom() + (getBottom() - getTop()) / 2f) * -1;

        // The first leg covers half of x and a quarter of y in 50 ms, and setFillAfter keeps the
        // view where the leg ends.
        TranslateAnimation startTranslateAnim = new TranslateAnimation(0, offsetX / 2, 0, offsetY / 4);
        startTranslateAnim.setDuration(50);
        startTranslateAnim.setFillAfter(true);

        TranslateAnimation endTranslateAnim = new TranslateAnimation(0, offsetX, 0, offsetY);
        endTranslateAnim.setDuration(50);
        // The second leg begins 25 ms in, overlapping the first, and moves by the full offset.
        endTranslateAnim.setStartOffset(25);
        endTranslateAnim.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(getContext(), null);
        animationSet.addAnimation(startTranslateAnim);
        animationSet.addAnimation(endTranslateAnim);

        return animationSet;
    }

    public void touchMoveEvent(float x, float y) {
        // With no icons bound, there is nothing to hit-test.
        int count = this.getChildCount();
        if (count == 0) return;

        // The band spans x from one shared-icon width up to the bar's right edge, measured from
        // the shared icon's left edge.
        if (!_isInReact(x, y, _shareReactView.getRight() - _shareReactView.getLeft(), this.getRight() - _shareReactView.getLeft())) {
            // The current icon is unhighlighted before the selection is dropped, so it does not
            // stay enlarged.
            _setAnimation(false);
            _selectedReactView = null;
            _txtReactHint.setVisibility(View.GONE);
        } else {
            // Shifts each icon's bar-relative edges into the coordinate space that x uses.
            int offsetX = this.getLeft() - _shareReactView.getLeft();

            for (int index = 0; index < count; index++) {
                View reactView = getChildAt(index);
                // Skipping the selected icon stops the highlight from replaying on every move
                // inside it; edges are inclusive, so an x on a shared boundary matches both icons
                // and the later one wins.
                if (reactView != _selectedReactView && reactView.getLeft() + offsetX <= x && reactView.getRight() + offsetX >= x) {
                    _setAnimation(false);
                    _selectedReactView = reactView;
                    _setAnimation(true);
                    ReactModel reactModel = (ReactModel) reactView.getTag();
                    // The hint is placed at its layout position plus the icon's left offset within
                    // the bar.
                    _txtReactHint.setX(_txtReactHint.getLeft() + reactView.getLeft());
                    _txtReactHint.setVisibility(View.VISIBLE);
                    _txtReactHint.setText(reactModel.text);
                }
            }
        }
    }

    public void react(final Action1<String> actionComplete) {
        // With no icon under the finger, the bar just closes and actionComplete is never called.
        if (_selectedReactView == null) {
            exitReact();
        } else {
            // The icon unhighlights first, and only when that ends does the bar close and the icon
            // fly out.
            _setAnimation(false, new Action0() {
                @Override
                public void call() {
                    exitReact();
                    _animationReact(actionComplete);
                }
            });
        }
    }

    public void setShareElement(TextView txtReactHint, ImageView shareReactView, ImageView shareReactViewHolder) {
        _txtReactHint = txtReactHint;
        _shareReactView = shareReactView;
        _shareReactViewHolder = shareReactViewHolder;
    }

    private void _animationReact(final Action1<String> actionComplete) {
        _shareReactView.setVisibility(View.VISIBLE);
        // Read here because _selectedReactView is cleared at the end of this method; the listener
        // keeps its own reactModel reference.
        final ReactModel reactModel = (ReactModel) _selectedReactView.getTag();
        float x = _selectedReactView.getX();
        float y = _selectedReactView.getY();
        // Offsets scale with the icon's position; for example, at x 80 and y 4, the first leg runs
        // from (80, -20) to (40, -40) over 300 ms.
        TranslateAnimation startTranslateAnim = new TranslateAnimation(x, x * 0.5f, y * -5, y * -10);
        startTranslateAnim.setDuration(300);
        startTranslateAnim.setFillAfter(true);
        // The second leg starts 200 ms in, overlapping the first, and moves by -x/2 across and 10y
        // down.
        TranslateAnimation endTranslateAnim = new TranslateAnimation(0, x * -0.5f, 0, 10 * y);
        endTranslateAnim.setDuration(300);
        endTranslateAnim.setStartOffset(200);
        endTranslateAnim.setFillAfter(true);

        AnimationSet animationSet = new AnimationSet(getContext(), null);
        animationSet.addAnimation(startTranslateAnim);
        animationSet.addAnimation(endTranslateAnim);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                _shareReactView.setVisibility(View.INVISIBLE);
                // The callback receives the reaction type string, not its label.
                if (actionComplete != null) actionComplete.call(reactModel.reactType);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The shared view shows the chosen icon's drawable during the flight.
        _shareReactView.setImageResource(reactModel.resourceId);
        _shareReactView.startAnimation(animationSet);
        // Cleared so that a later react call without a new touch selection only closes the bar.
        _selectedReactView = null;
    }

    /**
     * Per-icon data stored as the view's tag: the hint label, the drawable id, and the type
     * reported to react's callback.
     */
    private static class ReactModel {
        public int resourceId;
        public String reactType;
        public String text;

        public ReactModel(String text, int resourceId, String reactType) {
            this.resourceId = resourceId;
            this.reactType = reactType;
            this.text = text;
        }
    }
}
