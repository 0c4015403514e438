/*
 * Casts the item to LocalizeModel and returns ShareHelper.buildBoldSpan applied to its text.
 */
package drataren.workmates.kotlin.feed.store

import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeModel

class BoldTextFunction : IFunction1<Any?, Any?> {

    override fun call(item: Any?): Any? {
        // Any item that is not a LocalizeModel gives null here, so null text is passed on.
        val value = item as? LocalizeModel?
        return ShareHelper.buildBoldSpan(value?.text)
    }
}
