/*
 * Returns tagSize minus one as text and ignores the item; for example, 3 tags give "2".
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1

class TagCountFunction(private val tagSize: Int) : IFunction1<Any?, Any?> {

    override fun call(item: Any?): Any {
        return (tagSize - 1).toString()
    }
}
