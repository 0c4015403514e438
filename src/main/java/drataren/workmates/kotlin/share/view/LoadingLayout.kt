/*
 * Draws a gradient strip that slides across its children as a loading shimmer. The strip is added
 * once after XML inflation. The slide runs only while startAnimation has raised isStartAnim and
 * the view has a non-zero width, so onLayout tries to start it again after each layout pass.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import drataren.workmates.R

class LoadingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private var loadingView: View? = null
    private var anim: Animation? = null
    private var isStartAnim = false

    private var duration: Int = 800
    private var startOffset: Int = 100
    private var reverse: Boolean = false
    private var loadingWidth: Int = 100

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The strip is created only here, so a layout built in code without inflation never gets
        // one and the animation calls do nothing.
        if (loadingView == null) {
            loadingView = FrameLayout(context)
            val params = ViewGroup.MarginLayoutParams(loadingWidth, ViewGroup.LayoutParams.MATCH_PARENT)
            params.marginStart = -loadingWidth
            (loadingView)?.layoutParams = params
            (loadingView)?.setBackgroundResource(R.drawable.loading_gradient_background)
            addView(loadingView)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        startLoading()
    }

    override fun onDetachedFromWindow() {
        finishLoading()
        super.onDetachedFromWindow()
    }

    private fun startLoading() {
        // Runs on every layout: the width check waits for a measured size, and the check for an
        // existing animation keeps a relayout from restarting the slide.
        if (width == 0 || !isStartAnim) return
        loadingView?.let {
            if (it.animation != null) return

            // With width 500 and a strip width of 100, the strip moves from -100 to 600 px over
            // 800 ms and repeats without end.
            val anim = TranslateAnimation(
                -loadingWidth.toFloat(),
                (width + loadingWidth).toFloat(),
                0f,
                0f
            )
            anim.repeatCount = Animation.INFINITE
            anim.startOffset = startOffset.toLong()
            anim.duration = duration.toLong()
            if (reverse) {
                animation.repeatMode = Animation.REVERSE
            }
            it.visibility = VISIBLE
            it.startAnimation(anim)
            this.anim = anim
        }
    }

    private fun finishLoading() {
        // isStartAnim must still be set here, so finishAnimation clears it only after this call.
        // Detaching keeps the flag, so the next layout after reattaching starts the slide again.
        if (!isStartAnim) return
        anim?.cancel()
        loadingView?.apply {
            animation = null
            visibility = GONE
        }
    }

    fun startAnimation() {
        isStartAnim = true
        startLoading()
    }

    fun finishAnimation() {
        finishLoading()
        isStartAnim = false
    }

    fun toggleAnimation(toggle: Boolean) {
        if (toggle) startAnimation()
        else finishAnimation()
    }
}
