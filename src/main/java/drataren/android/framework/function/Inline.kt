/*
 * Wraps a one-argument lambda as an IFunction1 whose call invokes it.
 */
package drataren.android.framework.function

inline fun <T, R> function1(
    crossinline block: (T) -> R
): IFunction1<T, R> {
    return object : IFunction1<T, R> {
        override fun call(t: T): R {
            return block(t)
        }
    }
}
