/*
 * Downloads one task attachment to a file by reusing the download flow inherited from
 * DownloadAttachmentAction. It supplies only the request, building the URL from the task id given
 * at construction and sending it with the inherited attachment's name and id and the inherited
 * cancellation.
 */
package drataren.workmates.task.taskDetail.ui.action;

import java.io.File;

import drataren.android.network.HttpResult;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.store.DownloadAttachmentAction;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Attachment;

import rx.Observable;

public class TaskDownloadAttachmentAction extends DownloadAttachmentAction {
    private String _taskId;

    public TaskDownloadAttachmentAction(String taskId, Attachment attachment) {
        super(attachment);
        _taskId = taskId;
    }

    @Override
    protected Observable<HttpResult<File>> backgroundExecutor() {
        return NetworkHelper.rxNetwork.getAttachment(WebApiUrl.getTaskAttachmentUrl(_taskId,
                _attachment.getId()), _attachment.name, _attachment.getId(), _cancellation);
    }
}
