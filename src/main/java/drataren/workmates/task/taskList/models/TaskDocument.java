/*
 * Serializable description of a document attached to a task, with its resource and task ids, name,
 * size, upload date, a Uri, a response code and an upload flag.
 */
package drataren.workmates.task.taskList.models;

import android.net.Uri;

import java.io.Serializable;
import java.util.Date;

public class TaskDocument implements Serializable {
    public String resourceId;
    public String taskId;

    public String name;
    public Date uploadedDate;
    public int sizeInBytes;
    public int responseCode;
    public boolean isUpload;
    public Uri uri;
}
