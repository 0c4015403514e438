package drataren.workmates.task.taskList.models.constants;

/**
 * Latest reloads the first page, LoadMore the next page, LoadChange only what changed since the
 * last sync.
 */
public enum LoadType {
    Latest,
    LoadMore,
    LoadChange
}
