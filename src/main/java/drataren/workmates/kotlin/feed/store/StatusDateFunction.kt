/*
 * Formats the stored date through FeedHelper.getDateFormat, then wraps that string with
 * ShareHelper.buildBoldSpan; the call argument is unused.
 */
package drataren.workmates.kotlin.feed.store

import java.util.Date

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class StatusDateFunction(private val date: Date) : IFunction1<Any?, Any?> {
    override fun call(item: Any?): Any? {
        return ShareHelper.buildBoldSpan(FeedHelper.getDateFormat(date))
    }
}
