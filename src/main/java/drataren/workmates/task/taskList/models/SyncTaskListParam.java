/*
 * Describes one task-list sync request. The filter and load type are fixed, while the page index,
 * page size and last sync date may be set after construction.
 */
package drataren.workmates.task.taskList.models;

import java.util.Date;

import drataren.workmates.task.taskList.models.constants.LoadType;

public class SyncTaskListParam {
    public final FilterValue filterValue;
    public final LoadType loadType;
    public int pageIndex;
    /**
     * Defaults to 20 rows per request unless a caller changes it.
     */
    public int pageSize = 20;
    public Date lastSyncDate;

    public SyncTaskListParam(FilterValue filterValue, LoadType loadType) {
        this.filterValue = filterValue;
        this.loadType = loadType;
    }
}
