/*
 * Tracks one attachment download in AttachmentStore. applyChange adds the download's info entry.
 * Each result passed to applyChangeOnBackground either updates progress, stores the file under the
 * attachment's id, or maps a failed status to an error type. Subclasses build the request and can
 * read _cancellation, which cancelDownLoad sets.
 */
package drataren.workmates.shared.store;

import java.io.File;

import drataren.android.network.HttpProgressResult;
import drataren.android.network.HttpResult;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.storage.file.Cancellation;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.social.timeline.store.AttachmentStore;
import drataren.workmates.task.taskList.models.constants.SyncTaskErrorType;

/**
 * Downloads an attachment (subclasses give the request): progress and the finished file go to
 * AttachmentStore, and a refused download is reported as its error. cancelDownLoad stops it.
 */
public abstract class DownloadAttachmentAction extends AsyncActionBase<AttachmentStore.State, HttpResult<File>> {
    protected final Attachment _attachment;
    protected final Cancellation _cancellation = new Cancellation();
    private final AttachmentInfo _attachmentInfo;

    public DownloadAttachmentAction(Attachment attachment) {
        _attachment = attachment;
        // Built once, so the same info object is both added in applyChange and updated with
        // progress.
        _attachmentInfo = new AttachmentInfo(attachment, null);
    }

    public void cancelDownLoad() {
        // Sets the shared flag as well as cancelling the action itself.
        _cancellation.isCancel = true;
        cancel();
    }

    @Override
    protected StoreBase<AttachmentStore.State> getStore() {
        return StoreFactory.get(AttachmentStore.class);
    }

    @Override
    protected void applyChange(AttachmentStore.State state) {
        state.addAttachmentInfo(_attachmentInfo);
    }

    @Override
    protected void applyChangeOnBackground(AttachmentStore.State state, HttpResult<File> result) {
        if (result == null) return;
        // Progress results are checked first, because they are also HttpResults and would
        // otherwise be treated as finished.
        if (result instanceof HttpProgressResult) {
            state.updateProgress(((HttpProgressResult) result).progressInBytes, _attachmentInfo);
        } else if (result.isSuccess()) {
            state.setFile(result.data, _attachment.getId());
        } else {
            // 403 maps to VIEW_TASK, 400 or 404 to NOT_EXIST, and any other failure, such as 500,
            // to NOT_FOUND.
            state.throwDownloadError(result.responseCode == 403 ? SyncTaskErrorType.VIEW_TASK
                    : result.responseCode == 404 || result.responseCode == 400 ? SyncTaskErrorType.NOT_EXIST
                    : SyncTaskErrorType.NOT_FOUND);
        }
    }
}
