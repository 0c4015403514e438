/*
 * Sets TaskStore's loading flag from a value fixed when the action is built. getStore resolves the
 * TaskStore through StoreFactory, and applyChange hands the flag to that store's State.
 */
package drataren.workmates.task.taskList.action;

import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.task.taskList.store.TaskStore;

/**
 * Turns the task list's loading indicator on or off.
 */
public class UpdateLoadingAction extends ActionBase<TaskStore.State> {
    /**
     * Final, so one action instance writes the same flag value each time it is applied.
     */
    private final boolean _isLoading;

    public UpdateLoadingAction(boolean isLoading) {
        _isLoading = isLoading;
    }

    @Override
    protected StoreBase<TaskStore.State> getStore() {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected void applyChange(TaskStore.State state) {
        state.updateLoading(_isLoading);
    }
}
