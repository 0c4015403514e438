/*
 * Ignores its argument and returns what FeedHelper.buildFeelingSpan produces for the context and
 * feeling given at construction.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context

import drataren.android.framework.function.IFunction1

class FeelingSpanFunction(private val context: Context, private val feeling: String?) : IFunction1<Any?, Any?> {

    override fun call(item: Any?): Any? {
        return FeedHelper.buildFeelingSpan(context, feeling)
    }
}
