/*
 * Sizes a FrameLayout so that its height is its measured width times scaleWidth.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class RatioFrameView: FrameLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Height-to-width factor: the default of 1 gives a square, and zero or below keeps the normal
     * measuring.
     */
    private var scaleWidth : Float = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scaleWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val width  :Int = MeasureSpec.getSize(widthMeasureSpec)
        // A width of 400 with a factor of 0.75 gives a height of 300, toInt drops any fraction,
        // and both specs become EXACTLY.
        val height :Float = width*scaleWidth
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY))
    }

    fun setScaleWidth(value: Float) {
        this.scaleWidth = value
    }
}
