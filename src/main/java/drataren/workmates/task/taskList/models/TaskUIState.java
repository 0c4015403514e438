package drataren.workmates.task.taskList.models;

import java.util.List;

/**
 * The filtered, sorted task rows for the list screen, with the filter they were loaded for.
 */
public class TaskUIState {
    public List<TaskUIModel> taskUIModels;
    public String taskStatus;
    public FilterValue filterValue;
    public boolean itemsLeft;
}
