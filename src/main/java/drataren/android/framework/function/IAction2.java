/*
 * A callback that takes two arguments, of types T1 and T2, and returns nothing.
 */
package drataren.android.framework.function;

public interface IAction2<T1, T2> {
    void call(T1 t1, T2 t2);
}
