/*
 * Builds view animations for fading views in and out, hiding or showing a floating action button,
 * turning a start button into a percentage progress display and back, moving a progress bar toward
 * a computed percent, and playing a press animation before a click action runs. fadeOutAndHide and
 * fadeIn return unstarted animators. The two button methods set their durations and combine them
 * in AnimatorSets, while animateProgress returns its animator for the caller to start. Visibility
 * changes run from listener callbacks, so a view becomes GONE only when its fade ends and VISIBLE
 * only when its fade begins.
 */
package drataren.workmates.shared.utilities.Animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import drataren.android.utils.ui.UIHelper;
import drataren.workmates.R;
import drataren.workmates.shared.ui.CustomButton;
import drataren.workmates.shared.ui.ReverseInterpolator;

import rx.functions.Action0;

public class AnimationHelper
{
    /**
     * Returns an unstarted animator with the default duration, and the caller sets its timing and
     * starts it. At the end the view is both transparent and GONE, so it drops out of layout
     * instead of leaving an empty gap, and a later fadeIn restores alpha from 0.
     */
    public static Animator fadeOutAndHide(final View view)
    {
        Animator fadeOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);

        fadeOut.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });

        return fadeOut;
    }

    public static Animator fadeIn(final View view)
    {
        // Alpha always starts from 0, so a view that is opaque now snaps to transparent before it
        // fades back up.
        Animator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        fadeIn.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // Visibility is switched on at the start rather than the end, so the view is laid
                // out and can be seen while its alpha rises.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });

        return fadeIn;
    }

    /**
     * A null button is ignored. Showing makes the button visible and plays the animation resource
     * as it is. Hiding plays the same resource through ReverseInterpolator and sets the button
     * GONE when it ends.
     */
    public static void animateScrollFAB(final FloatingActionButton actionButton, boolean isShow)
    {
        if(actionButton == null)
            return;

        int animRes = R.anim.action_button_anim;
        Animation anim = AnimationUtils.loadAnimation(actionButton.getContext(), animRes);
        if(!isShow)
        {
            // Without fill-after, the view's transform is not held once the animation ends, so the
            // GONE set at the end decides what stays on screen.
            anim.setFillAfter(false);
            anim.setInterpolator(new ReverseInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    actionButton.setVisibility(View.GONE);
                }
            });
        }
        else
            actionButton.setVisibility(View.VISIBLE);

        actionButton.startAnimation(anim);
    }

    /**
     * Clears the label, then animates the button's layout width from its current width to 45 dp
     * over the given duration. Once that finishes, the button fades out and is hidden while the
     * progress bar and percentage text fade in, each over 200 ms.
     */
    public static void animatePercentageProgress(final CustomButton btnStart, final TextView progressText, final ProgressBar progressPB, int duration)
    {
        btnStart.setText("");

        // ofInt here gives a plain ValueAnimator with no target property, so the listener below
        // writes each animated value into the layout params by hand. getWidth() is 0 if the button
        // has not been laid out yet.
        final ValueAnimator widthAnimator = ObjectAnimator.ofInt(btnStart.getWidth(), (int)(UIHelper.dp2Px(45)));
        widthAnimator.setDuration(duration);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator)
            {
                final int val = (Integer) valueAnimator.getAnimatedValue();
                final ViewGroup.LayoutParams params = btnStart.getLayoutParams();
                params.width = val;
                // Setting the params again is what triggers a new layout pass for the changed
                // width.
                btnStart.setLayoutParams(params);
            }
        });

        Animator btnFadeOut = AnimationHelper.fadeOutAndHide(btnStart).setDuration(200);
        Animator progressFadeIn = AnimationHelper.fadeIn(progressPB).setDuration(200);
        Animator percentageFadeIn = AnimationHelper.fadeIn(progressText).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        // The three fades are grouped to start together, so putting the width animator before
        // btnFadeOut delays all three until the shrink completes.
        set.playTogether(btnFadeOut, progressFadeIn, percentageFadeIn);
        set.play(widthAnimator).before(btnFadeOut);
        set.start();
    }

    /**
     * Reverses animatePercentageProgress. The width jumps straight to 220 dp with no animation,
     * the progress views fade out over 200 ms, and only then does the button reappear.
     */
    public static void animateShowButton(final CustomButton btnStart, final TextView progressText, final ProgressBar progressPB)
    {
        btnStart.setText("Upload Document");

        final int width = drataren.workmates.shared.utilities.UIHelper.convertDpToPx(btnStart, 220);

        ViewGroup.LayoutParams params = btnStart.getLayoutParams();
        params.width = width;
        btnStart.setLayoutParams(params);

        // A zero duration makes the fade-in instant: the button becomes VISIBLE and fully opaque
        // in one step.
        Animator btnFadeIn = AnimationHelper.fadeIn(btnStart).setDuration(0);
        Animator progressFadeOut = AnimationHelper.fadeOutAndHide(progressPB).setDuration(200);
        Animator percentageFadeOut = AnimationHelper.fadeOutAndHide(progressText).setDuration(200);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(progressFadeOut, percentageFadeOut);
        // Both fade-outs last 200 ms and start together, so sequencing after percentageFadeOut
        // also waits for progressFadeOut.
        set.play(btnFadeIn).after(percentageFadeOut);
        set.start();
    }

    /**
     * Computes the whole percent, writes it to the label at once, and returns an unstarted 400 ms
     * animator that moves the bar from its current progress to that percent, calling callBack when
     * it ends. For current 3 and total 8, 3/8 × 100 = 37.5 rounds to 38, so the label reads "38%".
     * With total 0 the float division gives NaN when current is 0, which rounds to 0, and Infinity
     * otherwise, which rounds to Integer.MAX_VALUE.
     */
    public static ObjectAnimator animateProgress(int current, int total, TextView substringText, ProgressBar progressPB,  Action0 callBack)
    {
        int percent = Math.round((float) current / total * 100f);
        substringText.setText(String.valueOf(percent).concat("%"));

        ObjectAnimator animation = ObjectAnimator.ofInt(progressPB, "progress", progressPB.getProgress(), percent);
        animation.setDuration(400);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (callBack != null)
                    callBack.call();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
            }
        });

        return animation;
    }

    /**
     * Nothing happens, not even the animation, when the view is null or disabled or the action is
     * null. Otherwise the action runs only after click_anim ends, so its effect is delayed by that
     * animation's length.
     */
    public static void click(final View view, final Action0 action) {
        if(view == null || !view.isEnabled()) return;

        if(action == null) return;

        int animRes = R.anim.click_anim;
        Animation anim = AnimationUtils.loadAnimation(view.getContext(), animRes);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener is detached before the action runs, which drops the animation's
                // reference to it.
                anim.setAnimationListener(null);

                action.call();
            }
        });

        view.startAnimation(anim);
    }
}
