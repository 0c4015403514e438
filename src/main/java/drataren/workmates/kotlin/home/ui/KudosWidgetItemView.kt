/*
 * A frame view that KudosWidgetAdapter creates for each pager page, with a bindData that takes a
 * KudosWidgetUIModel.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import drataren.workmates.kotlin.home.model.KudosWidgetUIModel

class KudosWidgetItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs) {

    fun bindData(model: KudosWidgetUIModel) {

    }
}
