/*
 * Base class for task detail sections. It holds the hosting activity and a temporary Uri for
 * subclasses, and declares the binding, document and upload hooks with default bodies. A subclass
 * overrides only the hooks it uses, and callers can drive every section through the same calls.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.workmates.social.models.ArticleDetails;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

public class TaskDetailView extends LinearLayout
{
    /**
     * Stays null until setActivity is called.
     */
    protected ActivityBase activity;
    /**
     * Subclasses can read and write it directly; others use getTempUri and setTempUri.
     */
    protected Uri tempUri;

    public TaskDetailView(Context context)
    {
        super(context);
    }

    public TaskDetailView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TaskDetailView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(ActivityBase activity)
    {
        this.activity = activity;
    }

    public Uri getTempUri()
    {
        return tempUri;
    }

    public void setTempUri(Uri tempUri)
    {
        this.tempUri = tempUri;
    }

    /**
     * The base class reports true; subclasses may override it.
     */
    public boolean hasDocument()
    {
        return true;
    }

    /**
     * Default binding does nothing; subclasses such as the video view fill it in.
     */
    public void bindData(Task taskDetails, boolean isChildTask) { }

    public void bindDocument(Task taskDetails, boolean hasDocument, boolean editable) { }

    public void bindVideo(Task taskDetails, ArticleDetails result) { }

    /**
     * The base class never reports an upload in progress, and its cancel, start, restart and
     * progress hooks do nothing.
     */
    public boolean isUploading()
    {
        return false;
    }

    public void cancelUploading(Task taskDetails) { }

    public void startUpload(Uri url, TaskStatus taskStatus, TaskType taskType) { }

    public void restartUpload(Task taskDetails, boolean hasDocument, TaskStatus taskStatus) { }

    public void setEnableTxtComplete(View txtComplete, View btnComplete, boolean isEnable) { }

    public void uploadChanging(int progess) { }
}
