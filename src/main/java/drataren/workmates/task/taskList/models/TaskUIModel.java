/*
 * Wraps one task as a list row. TaskHelper computes the row's due and hidden flags when it is
 * built, and the task's lastChanged is copied into the inherited lastChanged field.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.android.common.ui.recyclerView.adapter.detectChangesHelper.DetectableChangeEntity;
import drataren.workmates.task.business.TaskHelper;

/**
 * A task row: the task, its due flags and the status text shown for it.
 */
public class TaskUIModel extends DetectableChangeEntity {
    public Task task;
    public String status;
    public boolean isPastDue;
    public boolean isDueSoon;
    public boolean isHidden;

    public TaskUIModel(Task task) {
        this(task, null);
    }

    public TaskUIModel(Task task, String status) {
        this.task = task;
        this.status = status;
        this.isPastDue = TaskHelper.isPastDue(task);
        this.isDueSoon = TaskHelper.isDueSoon(task);
        this.isHidden = TaskHelper.isHidden(task);
        // A null task or a null lastChanged leaves the inherited lastChanged field as it was.
        Date changed = task != null ? task.lastChanged : null;
        if (changed != null) lastChanged = changed;
    }

    @Override
    public boolean equals(Object o) {
        // Two rows are equal when their tasks are equal. A row with a null task equals nothing,
        // not even itself.
        return o instanceof TaskUIModel && task != null && task.equals(((TaskUIModel) o).task);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the task, so rows for equal tasks land in the same
        // bucket.
        return task != null ? task.hashCode() : 0;
    }
}
