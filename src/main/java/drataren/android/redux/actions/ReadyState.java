/*
 * Holds a model fixed at construction; model() returns it to actions that read it.
 */
package drataren.android.redux.actions;
public abstract class ReadyState<M> {
    protected final M model;
    public ReadyState(M model) { this.model = model; }
    public M model() { return model; }
}
