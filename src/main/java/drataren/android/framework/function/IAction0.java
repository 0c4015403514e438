/*
 * A callback that takes no arguments and returns no value.
 */
package drataren.android.framework.function;

public interface IAction0 {
    void call();
}
