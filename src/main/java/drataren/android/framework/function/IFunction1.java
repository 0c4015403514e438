/*
 * A function that maps one argument of type T to a result of type R.
 */
package drataren.android.framework.function;

public interface IFunction1<T, R> {
    R call(T t);
}
