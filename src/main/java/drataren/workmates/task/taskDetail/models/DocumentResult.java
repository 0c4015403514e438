package drataren.workmates.task.taskDetail.models;

import drataren.workmates.task.taskList.models.Task;

/**
 * A task whose document list changed, with the upload's response code.
 */
public class DocumentResult {
    public Task task;
    public int responseCode;
    public boolean isUploadComplete;

    public DocumentResult(Task task) {
        this.task = task;
    }
}
