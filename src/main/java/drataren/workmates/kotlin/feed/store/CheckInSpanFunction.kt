/*
 * Ignores the call argument and returns ShareHelper.buildBoldSpan of the check-in string fixed at
 * construction.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class CheckInSpanFunction(private val checkIn: String?) : IFunction1<Any?, Any?> {

    override fun call(item: Any?): Any? {
        return ShareHelper.buildBoldSpan(checkIn)
    }
}
