package drataren.workmates.shared.infrastructure.task;

/**
 * A task that finishes later: it returns a Promise which it resolves or rejects.
 */
public abstract class PromiseTask<Para, Result> extends Task<Para, Result> {

    public PromiseTask(boolean isAsync) {
        super(isAsync);
    }

    protected abstract Promise<Result> executePromise(Para data);
}
