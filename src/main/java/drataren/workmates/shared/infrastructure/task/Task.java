package drataren.workmates.shared.infrastructure.task;

/**
 * A step of a TaskExecutor chain: it turns Para into Result, on a pool thread when isAsync and on
 * the main thread otherwise. A task with a previousTask fans out into its nextTasks.
 */
public abstract class Task<Para, Result> {
    public final boolean isAsync;
    public Task previousTask;
    public Task[] nextTasks;
    /**
     * Whether the next step receives the results of all nextTasks as an array, or the first one.
     */
    public boolean isArrayResult;

    private final Promise<Result> _promise = new Promise<>();
    private TaskExecutor.OnCompleteHandler _onCompleteHandler;

    public Task(boolean isAsync) {
        this.isAsync = isAsync;
    }

    protected abstract Result execute(Para data);

    /**
     * Called when the chain moves past this task.
     */
    protected void onFinish() {
    }

    public Promise<Result> getPromise() {
        return _promise;
    }

    protected void setOnCompleteHandler(TaskExecutor.OnCompleteHandler handler) {
        _onCompleteHandler = handler;
    }

    protected TaskExecutor.OnCompleteHandler getOnCompleteHandler(Object para) {
        return _onCompleteHandler;
    }
}
