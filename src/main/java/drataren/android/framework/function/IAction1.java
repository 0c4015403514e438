/*
 * A callback that takes one argument of type T and returns nothing.
 */
package drataren.android.framework.function;

public interface IAction1<T> {
    void call(T t);
}
