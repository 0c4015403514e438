/*
 * Returns ShareHelper.buildBoldSpan of the fixed status string and disregards the item the
 * function is called with.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class StatusBoldFunction(private val status: String) : IFunction1<Any?, Any?> {
    override fun call(item: Any?): Any? {
        return ShareHelper.buildBoldSpan(status)
    }
}
