package drataren.android.redux.actions;

/**
 * A store state whose model can be handed to an action's background work.
 */
public abstract class ReadyState<M> {
    private final M _model;

    public ReadyState(M model) {
        _model = model;
    }

    public M model() {
        return _model;
    }
}
