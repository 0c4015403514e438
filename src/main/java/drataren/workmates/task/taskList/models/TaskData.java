/*
 * Keeps a set of cached tasks with the date of its last sync. addOrUpdate, remove, resetData and
 * clearData each assign a new set to tasks rather than editing it in place.
 */
package drataren.workmates.task.taskList.models;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;

public class TaskData implements Serializable {

    public TaskData() {
    }

    /**
     * Builds the set from the given collection and leaves lastSyncDate null.
     */
    public TaskData(Collection<Task> data) {
        tasks = new ImmutableSet<>(data);
    }

    /**
     * Defaults to an empty set, so the no-argument constructor leaves a usable empty cache.
     */
    protected ImmutableSet<Task> tasks = new ImmutableSet<>(new Task[0]);
    public Date lastSyncDate;

    public ImmutableSet<Task> getTasks() {
        return tasks;
    }

    public Date getLastSyncDate() {
        return lastSyncDate;
    }

    public void addOrUpdate(Task task) {
        tasks = tasks.addOrUpdate(task);
    }

    public void remove(Task task) {
        tasks = tasks.remove(task);
    }

    /***
     * Reset data and sync date.
     **/
    public void resetData(ImmutableSet<Task> tasks, Date syncDate) {
        this.tasks = tasks;
        lastSyncDate = syncDate;
    }

    /***
     * Clear data and update sync date.
     **/
    public void clearData(Collection<Task> data, Date syncDate) {
        tasks = new ImmutableSet<>(data);
        lastSyncDate = syncDate;
    }

    /***
     * Get Task by Id
     */
    public Task getTaskById(String id) {
        // Linear scan that returns the first task whose id matches, or null when none does.
        for (Task task : tasks) {
            if (StringHelper.equals(id, task.getId())) {
                return task;
            }
        }
        return null;
    }

}
