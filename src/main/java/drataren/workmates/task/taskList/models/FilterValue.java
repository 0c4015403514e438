package drataren.workmates.task.taskList.models;

import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.task.taskList.models.constants.ApplicationType;

/**
 * The task list filter: status, search text, the flag filters and the chosen applications.
 */
public class FilterValue {
    public String searchText;
    public String taskStatus;
    public boolean isDueSoon;
    public boolean isMyTask;
    public boolean isPastDue;
    public boolean isApproval;
    public ImmutableSet<ApplicationType> appTypes;

    public FilterValue(String searchText, String taskStatus, boolean isDueSoon, boolean isMyTask, ImmutableSet<ApplicationType> appTypes) {
        this.searchText = searchText;
        this.taskStatus = taskStatus;
        this.isDueSoon = isDueSoon;
        this.isMyTask = isMyTask;
        this.appTypes = appTypes;
    }

    /**
     * True when a flag filter or an application is chosen.
     */
    public boolean hasFilterTask() {
        return isMyTask || isDueSoon || isPastDue || isApproval || (appTypes != null && appTypes.size() > 0);
    }

    /**
     * True when the list is narrowed by a task filter or by search text.
     */
    public boolean isFilter() {
        return hasFilterTask() || !StringHelper.isEmpty(searchText);
    }
}
