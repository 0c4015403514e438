/*
 * Uploads a document attached to a task and records the outcome in the TaskStore. setTaskDocument
 * must be called before the action runs, because the background step reads the document's uri,
 * taskId and name. setCancellation supplies the cancel handle passed to the network call. The file
 * is first checked against the extension and size rules, and a rejected file yields one synthetic
 * result instead of a request. Each result is then merged into the store. A successful upload
 * copies the file into a folder named after the server's resource id and registers it as a
 * downloaded attachment.
 */
package drataren.workmates.task.taskDetail.action;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import drataren.android.network.HttpProgressResult;
import drataren.android.redux.Config;
import drataren.android.redux.actions.AsyncActionBase;
import drataren.android.redux.stores.StoreBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.workmates.shared.business.WebApiUrl;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.social.models.AttachmentInfo;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.store.TaskStore;

import rx.Observable;
import rx.Subscriber;

public class UploadDocumentAction extends AsyncActionBase<TaskStore.State, HttpProgressResult<TaskDocument>>
{
    /**
     * applyChangeOnBackground puts this same object into every result's data, so responseCode and
     * resourceId are written onto it.
     */
    private TaskDocument _taskDocument;
    private FileHelper.Cancellation _cancellation;

    @Override
    protected StoreBase<TaskStore.State> getStore()
    {
        return StoreFactory.get(TaskStore.class);
    }

    @Override
    protected Observable<HttpProgressResult<TaskDocument>> backgroundExecutor()
    {
        FileInfo fileInfo = FileHelper.getFileInfo(_taskDocument.uri);

        // Each flag is true when the file fails the matching TaskHelper check.
        Boolean allowFileExtension = !TaskHelper.isAllowFileExtension(fileInfo.extension.toLowerCase());
        Boolean allowFileSize = !TaskHelper.isAllowFileSize(fileInfo.sizeInBytes);

        int responseCode;

        // Maps the failed checks to local codes: 400 when both fail, 401 when only the extension
        // fails, 402 when only the size fails. For example, a permitted extension on an oversized
        // file leaves allowFileExtension false and allowFileSize true, giving 402. responseCode is
        // assigned exactly once on every branch, so it is effectively final and the anonymous
        // class below can capture it.
        if (allowFileExtension && allowFileSize)
            responseCode = 400;
        else if (allowFileExtension)
            responseCode = 401;
        else if(allowFileSize)
            responseCode = 402;
        else
            responseCode = 200;

        if(responseCode != 200)
            return Observable.create(new Observable.OnSubscribe<HttpProgressResult<TaskDocument>>()
        {
            @Override
            public void call(Subscriber<? super HttpProgressResult<TaskDocument>> subscriber)
            {
                // The synthetic result has zero progress and a new TaskDocument that carries only
                // taskId and name. It is emitted once before completing.
                HttpProgressResult<TaskDocument> result = new HttpProgressResult<>(responseCode, 0);
                result.data = new TaskDocument();
                result.data.taskId = _taskDocument.taskId;
                result.data.name = _taskDocument.name;

                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });

        // Only files that pass both checks reach this point. A copy is saved through TaskHelper,
        // and the path of that copy, not the original uri, is what gets posted.
        String cacheFilePath = TaskHelper.saveFileToDisk(_taskDocument.taskId, _taskDocument.uri, fileInfo.name);

        return NetworkHelper.rxNetwork.postAttachment(WebApiUrl.getUploadAttachmentUrl(_taskDocument.taskId), cacheFilePath, fileInfo, _cancellation);
    }

    @Override
    protected void applyChangeOnBackground(TaskStore.State state, HttpProgressResult<TaskDocument> data)
    {
        // A null emission is ignored entirely.
        if (data == null)
            return;

        if(!TaskHelper.isErrorCode(data.responseCode))
            state.updateProgress(data.progressInBytes);

        // The server's resourceId must be read before data.data is replaced by the action's own
        // document; after the swap it would be lost.
        String resourceId = data.data != null ? data.data.resourceId : null;
        data.data = _taskDocument;
        data.data.responseCode = data.responseCode;

        // On success, resourceId is stored and isUpload is cleared before the document goes to the
        // store and the file is cached. An error code only updates the stored response code. Any
        // other result affects progress alone.
        if (data.isSuccess())
        {
            _taskDocument.resourceId = resourceId;
            data.data.isUpload = false;

            state.updateTaskDocument(data.data);
            _saveFileToCache(resourceId);
        }
        else if(TaskHelper.isErrorCode(data.responseCode))
        {
            state.updateResponseCode(data.data);
        }
    }

    @Override
    protected ErrorDecision onError(Throwable throwable, int retryTime)
    {
        // Unknown-host, socket-timeout and SSL failures pause the action; every other error
        // completes it.
        return throwable instanceof UnknownHostException || throwable instanceof SocketTimeoutException || throwable instanceof SSLException
                ? ErrorDecision.PAUSE : ErrorDecision.COMPLETE;
    }

    public void setTaskDocument(TaskDocument taskDocument)
    {
        _taskDocument = taskDocument;
    }
    public void setCancellation(FileHelper.Cancellation cancellation)
    {
        _cancellation = cancellation;
    }

    private void _saveFileToCache(String resourceId)
    {
        // The source is <diskStorageDirectory>/<taskId>/<name>, and the copy goes to
        // <diskStorageDirectory>/<resourceId> under the same name. The attachment is registered
        // only when the copy exists, and it is marked as already downloaded.
        File srcFile = new File(Config.diskStorageDirectory.concat("/").concat(_taskDocument.taskId), _taskDocument.name);
        File desFile = drataren.android.storage.file.FileHelper.copyFile(srcFile, Config.diskStorageDirectory.concat("/".concat(resourceId)), _taskDocument.name);

        if(desFile != null && desFile.exists())
        {
            Attachment attachment = new Attachment();
            attachment.id = resourceId;
            attachment.name = _taskDocument.name;
            attachment.sizeInBytes = _taskDocument.sizeInBytes;

            AttachmentInfo info = new AttachmentInfo(attachment, desFile.getAbsolutePath());

            info.isDownLoadCompleted = true;
            new AddAttachmentInfoAction(info).start();
        }
    }
}
