package drataren.workmates.task.taskList.models;

import java.util.HashMap;
import java.util.Map;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

/**
 * What TaskStore emits on each list change: the caches and the filter the change was loaded for.
 */
public class TaskState {
    public Map<String, TaskData> mainCache = new HashMap<>();
    public SearchCache searchCache = new SearchCache();
    public boolean itemsLeft;
    public String taskStatus;
    public String searchText;
    public boolean isDueSoon;
    public boolean isMyTask;
    public ImmutableSet<ApplicationType> applicationTypes;

    public TaskState() {
    }

    public TaskState(Map<String, TaskData> mainCache, SearchCache searchCache) {
        this.mainCache = mainCache;
        this.searchCache = searchCache;
    }

    /**
     * Looks in every status cache, then in the search cache; null when not found.
     */
    public Task getTaskById(String taskId) {
        if (mainCache != null) {
            for (TaskData data : mainCache.values()) {
                Task task = data != null ? data.getTaskById(taskId) : null;
                if (task != null) return task;
            }
        }
        return searchCache != null ? searchCache.getTaskById(taskId) : null;
    }
}
