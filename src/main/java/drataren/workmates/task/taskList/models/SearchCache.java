/*
 * Holds the tasks found by a search together with the status and sync date they were stored with.
 * Each change replaces the set with the one returned by addOrUpdate or remove, or with the set
 * given to resetData.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;

public class SearchCache {
    public Date lastSyncDate;
    protected String taskStatus;
    /**
     * Starts as an empty set, so getTasks and getTaskById work before any reset.
     */
    protected ImmutableSet<Task> tasks = new ImmutableSet<>(new Task[0]);

    public ImmutableSet<Task> getTasks() {
        return tasks;
    }

    public String getTaskStatus() {
        return taskStatus;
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
    public void resetData(ImmutableSet<Task> tasks, Date syncDate, String taskStatus) {
        this.tasks = tasks;
        lastSyncDate = syncDate;
        this.taskStatus = taskStatus;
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
