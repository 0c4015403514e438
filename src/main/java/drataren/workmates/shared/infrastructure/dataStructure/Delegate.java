package drataren.workmates.shared.infrastructure.dataStructure;

/**
 * A callback that receives the object raising it and one argument.
 */
public interface Delegate<T> {
    void execute(Object sender, T args);
}
