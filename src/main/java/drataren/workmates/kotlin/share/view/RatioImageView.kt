/*
 * An ImageView whose onMeasure sets its height to its width times scaleWidth and whose onDraw
 * clips the image to a rounded rectangle with a radius per corner. The setters only store values
 * that the next measure or draw pass reads.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class RatioImageView : ImageView {
    private val path = Path()
    private var tlRadius: Float = 0f
    private var trRadius: Float = 0f
    private var blRadius: Float = 0f
    private var brRadius: Float = 0f

    /**
     * A factor of 1 gives a square, and zero or below keeps ImageView's own measuring.
     */
    private var scaleWidth : Float = 1f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scaleWidth <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        val width  :Int = View.MeasureSpec.getSize(widthMeasureSpec)
        // A width of 300 with scaleWidth 0.5 gives a height of 150, and both specs are forced to
        // EXACTLY.
        val height :Float = width*scaleWidth
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height.toInt(), View.MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas?) {
        if (tlRadius > 0 || trRadius > 0 || blRadius > 0 || brRadius > 0) {
            // Holds x/y pairs in Path.addRoundRect order (top-left, top-right, bottom-right,
            // bottom-left), so bottom-left fills indices 6 and 7. Radii of zero or below leave
            // that corner square.
            val radiusArray = FloatArray(8)
            if (tlRadius > 0) {
                radiusArray[0] = tlRadius
                radiusArray[1] = tlRadius
            }
            if (trRadius > 0) {
                radiusArray[2] = trRadius
                radiusArray[3] = trRadius
            }
            if (blRadius > 0) {
                radiusArray[6] = blRadius
                radiusArray[7] = blRadius
            }
            if (brRadius > 0) {
                radiusArray[4] = brRadius
                radiusArray[5] = brRadius
            }
            // The reused path is cleared first, and clipping happens before super.onDraw so the
            // image is drawn inside it.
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

    fun setScaleWidth(value: Float) {
        this.scaleWidth = value
    }

    /**
     * For example, setRadius(12f, 0f) rounds only the top edge.
     */
    fun setRadius(top: Float, bottom: Float){
        tlRadius = top
        trRadius = top
        blRadius = bottom
        brRadius = bottom
    }

    fun setRadius(tl: Float, tr:Float, bl:Float, br:Float){
        tlRadius = tl
        trRadius = tr
        blRadius = bl
        brRadius = br
    }
}
