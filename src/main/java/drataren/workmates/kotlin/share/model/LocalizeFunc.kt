/*
 * Groups optional functions, each turning a LocalizeModel into display text for one field. Every
 * function is independently assignable and starts as null, so callers must check before invoking
 * it. The input type is contravariant, so a function accepting any supertype of LocalizeModel
 * fits.
 */
package drataren.workmates.kotlin.share.model

import drataren.android.framework.function.IFunction1

class LocalizeFunc {
    var date: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var status: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var location: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var task: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var taker: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var approval: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var related: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var submitted: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var role: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var name: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var number: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var group: IFunction1<in LocalizeModel, out CharSequence?>? = null
    var feeling: IFunction1<in LocalizeModel, out CharSequence?>? = null
    /**
     * Unlike the other functions, this one must return a non-null String rather than a nullable
     * CharSequence.
     */
    var numberFormat: IFunction1<in LocalizeModel, String>? = null
    var other: IFunction1<in LocalizeModel, out CharSequence?>? = null
}
