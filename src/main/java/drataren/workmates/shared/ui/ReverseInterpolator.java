/*
 * Maps animation progress p to |p − 1|, so 0 becomes 1 and 0.25 becomes 0.75.
 */
package drataren.workmates.shared.ui;

import android.view.animation.Interpolator;

/**
 * Plays an animation backwards.
 */
public class ReverseInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1f);
    }
}
