/*
 * A function that takes no arguments and returns a value of type R.
 */
package drataren.android.framework.function;

public interface IFunction0<R> {
    R call();
}
