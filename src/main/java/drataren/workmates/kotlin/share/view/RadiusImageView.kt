/*
 * Clips an ImageView to a rounded rectangle with a separate radius for each corner. The setRadius
 * overloads only store the values, and each onDraw builds the clip path from them before ImageView
 * paints the image.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class RadiusImageView : ImageView {
    private val path = Path()
    /**
     * Radii are in pixels, and a value of zero or below leaves that corner square.
     */
    private var tlRadius: Float = 0f
    private var trRadius: Float = 0f
    private var blRadius: Float = 0f
    private var brRadius: Float = 0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    override fun onDraw(canvas: Canvas?) {
        if (tlRadius > 0 || trRadius > 0 || blRadius > 0 || brRadius > 0) {
            // Holds x/y pairs in the order Path.addRoundRect expects: top-left, top-right,
            // bottom-right, bottom-left. For example, tl=8 alone gives [8,8,0,0,0,0,0,0].
            val radiusArray = FloatArray(8)
            if (tlRadius > 0) {
                radiusArray[0] = tlRadius
                radiusArray[1] = tlRadius
            }
            if (trRadius > 0) {
                radiusArray[2] = trRadius
                radiusArray[3] = trRadius
            }
            if (brRadius > 0) {
                radiusArray[4] = brRadius
                radiusArray[5] = brRadius
            }
            if (blRadius > 0) {
                radiusArray[6] = blRadius
                radiusArray[7] = blRadius
            }
            // The path is reused, so it is cleared first, and clipping happens before super.onDraw
            // so the image is drawn inside it.
            path.reset()
            path.addRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radiusArray, Path.Direction.CW)
            canvas?.clipPath(path)
        }
        super.onDraw(canvas)
    }

    fun setRadius(radius: Float){
        tlRadius = radius
        trRadius = radius
        blRadius = radius
        brRadius = radius
    }

    fun setRadius(tl: Float, tr:Float, bl:Float, br:Float){
        tlRadius = tl
        trRadius = tr
        blRadius = bl
        brRadius = br
    }
}
