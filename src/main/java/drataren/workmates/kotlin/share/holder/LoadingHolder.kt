/*
 * Wraps one view whose visibility is switched through ShareHelper. toggleLoading does nothing
 * unless a subclass overrides it.
 */
package drataren.workmates.kotlin.share.holder

import android.view.View
import drataren.workmates.kotlin.share.helper.ShareHelper

open class LoadingHolder(private val view: View) {
    fun setVisible(value: Boolean) {
        ShareHelper.visibleView(view, value)
    }

    open fun toggleLoading(value: Boolean) {
    }
}
