/*
 * Maps a LocalizeModel's nameIndex to a tagged employee and returns ShareHelper.buildBoldSpan of
 * that employee's full name.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeModel

class TagEmployeeNameFunction(private val tagSize: Int, private val tagEmployees: List<Employee>) : IFunction1<Any?, Any?> {

    override fun call(item: Any?): Any? {
        val value = item as? LocalizeModel
        // Name indexes are 1-based.
        val index = (value?.nameIndex ?: 0) - 1

        // A missing model or nameIndex becomes -1 and yields null; nameIndex 2 reads
        // tagEmployees[1].
        return if (index < 0 || index >= tagSize) {
            null
        } else ShareHelper.buildBoldSpan(tagEmployees[index].fullName)
    }
}
