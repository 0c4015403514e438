/*
 * Draws a clickable text span in a fixed color and typeface with no underline, and passes the
 * clicked view to the given action.
 */
package drataren.workmates.kotlin.share.span

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import drataren.android.framework.function.IAction1

class TextClickableSpan(
    private val color: Int,
    private val typeface: Typeface,
    private val clickAction: IAction1<in View>
) : ClickableSpan() {

    override fun onClick(view: View) {
        clickAction.call(view)
    }

    override fun updateDrawState(ds: TextPaint) {
        // The base styling runs first, so the three lines below can override its underline and its
        // link color.
        super.updateDrawState(ds)
        ds.isUnderlineText = false
        ds.typeface = typeface
        ds.color = color
    }
}
