/*
 * Lists a task's documents and drives uploads: picking a file or taking a photo, showing upload
 * progress, and showing an error row when an upload fails. bindDocument rebuilds the whole list
 * from the task, sorted oldest first, and keeps any in-flight upload at the end unless told to
 * reset. startUpload builds a pending document and starts UploadDocumentAction, uploadChanging
 * animates its progress, restartUpload handles the outcome, and cancelUploading raises the shared
 * Cancellation flag and rebinds. _currentUploadDocument marks the in-flight upload for all of
 * these. Picker and camera results return through the activity under the two request codes.
 */
package drataren.workmates.task.taskDetail.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import drataren.android.common.permission.PermissionManager;
import drataren.workmates.R;
import drataren.workmates.shared.model.FileInfo;
import drataren.workmates.shared.ui.RoundPrimaryButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.Animation.AnimationHelper;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.NetworkHelper;
import drataren.workmates.task.business.TaskHelper;
import drataren.workmates.task.taskDetail.action.DeleteDocumentAction;
import drataren.workmates.task.taskDetail.action.UploadDocumentAction;
import drataren.workmates.task.taskList.models.Task;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Action2;

public class TaskDocumentView extends TaskDetailView {
    /**
     * These request codes tell the file-picker result apart from the camera result when the
     * activity receives them.
     */
    public static final int READ_REQUEST_CODE         = 1337;
    public static final int READ_REQUEST_PICTURE_CODE = 1338;
    /**
     * This duration is passed to the animation that swaps the button for the progress display.
     * TOTAL_LIMIT is the document count at which uploads are refused.
     */
    public static final int UPLOAD_BTN_DURATION       = 800;
    public static final int TOTAL_LIMIT               = 10;

    /**
     * Set by bindDocument. Until the task has loaded, the upload button ignores taps.
     */
    private boolean _isLoaded;
    private boolean _canCompleteTask;
    /**
     * True only while cancelUploading rebinds, so the reset path skips the saved message.
     */
    private boolean _isCancelling;
    /**
     * Holds the task's document count from the last bind and does not count an in-flight upload.
     */
    private int _totalFiles;
    private LinearLayout                _documentContainer;
    private RoundPrimaryButton          _btnUploadFile;
    private RelativeLayout              _btnUploadGroup;
    private ProgressBar                 _uploadProgressBar;
    private TextView                    _txtUploadProgress;
    private TextView                    _txtTitle;
    private TaskStatus                  _taskStatus;
    private String                      _taskId;
    private UploadDocumentAction        _uploadDocumentAction;
    /**
     * Set by startUpload and cleared only by a reset bind or by dismissing the error row, so it
     * stays set after a failure. isUploading reads it.
     */
    private TaskDocument                _currentUploadDocument;
    /**
     * A single Cancellation is shared by every upload. Its flag is raised to cancel and cleared
     * before each start.
     */
    private FileHelper.Cancellation     _cancellation;
    /**
     * Document count the complete-button colours were last painted green for; lets
     * setEnableTxtComplete skip repainting.
     */
    private int _currentTotalFiles = 0;

    public TaskDocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TaskDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TaskDocumentView(Context context) {
        super(context);
    }

    /**
     * Only this constructor inflates the layout and sets the fields. The other constructors leave
     * the view empty.
     */
    public TaskDocumentView(Context context, String taskId, TaskStatus status) {
        this(context);
        this._initialize(context, taskId, status);
    }

    private void _initialize(Context context, String taskId, TaskStatus status){
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.task_upload_document, this);

        _documentContainer = (LinearLayout)root.findViewById(R.id.documentContainer);
        _btnUploadFile     = (RoundPrimaryButton)root.findViewById(R.id.btnUploadFile);
        _btnUploadGroup    = (RelativeLayout)root.findViewById(R.id.btnUploadGroup);
        _btnUploadFile.setOnClickListener(_btnUploadFileOnClick);
        _uploadProgressBar = (ProgressBar)root.findViewById(R.id.uploadProgressBar);
        _uploadProgressBar.setProgress(0);
        _txtUploadProgress = (TextView)root.findViewById(R.id.txtUploadProgress);
        _txtTitle          = (TextView)root.findViewById(R.id.txtTitle);

        this._taskId          = taskId;
        this._taskStatus      = status;
        this._uploadDocumentAction = new UploadDocumentAction();

        this._cancellation = new FileHelper.Cancellation();
    }

    private View.OnClickListener _btnUploadFileOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap is ignored before the task has loaded, and also when offline while the
            // button reports that it is not enabled.
            if (!_isLoaded || (NetworkHelper.isOffline() && !_btnUploadFile.isEnable())) {
                return;
            }

            // At the limit, for example 10 documents, a warning message is shown instead of the
            // chooser.
            if (_totalFiles >= TOTAL_LIMIT) {
                SnackBarMessage.show(
                        getContext().getResources().getString(R.string.task_upload_reach_10_files), SnackBarMessage.MessageType.Warning);
                return;
            }

            if (activity == null) return;
            // Chooser items map by index: 0 takes a photo, 1 picks a file and 2 cancels. activity
            // is checked again when an item is chosen.
            new AlertDialog.Builder(
                    new ContextThemeWrapper(activity, R.style.AlertDialogTheme))
                    .setItems(new CharSequence[]{"Take Photo", "Choose from Library", "Cancel"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 2 || activity == null) return;
                                    if (which == 0)  _requestTakePhoto(); else if (which == 1)  _requestSelectPhoto();
                                }
                            })
                    .setCancelable(false).show();
        }
    };

    /**
     * This only raises the shared flag and does not stop the action directly.
     */
    private Action0 _cancelUploaded = new Action0() {
        @Override
        public void call() {
            if(_cancellation != null) {
                _cancellation.isCancel = true;
            }
        }
    };

    /**
     * The given view is removed from the list at once and DeleteDocumentAction is then started for
     * the resource id. The list does not wait for the delete's result.
     */
    private Action2<String, FrameLayout> _deleteUploaded = new Action2<String, FrameLayout>() {
        @Override
        public void call(String resourceId, FrameLayout documentItem) {
            _documentContainer.removeView(documentItem);

            DeleteDocumentAction deleteDocumentAction = new DeleteDocumentAction(_taskId, resourceId);
            deleteDocumentAction.start();
        }
    };

    /**
     * Dismissing an error row brings the upload button back and hides the row instead of removing
     * it. It also drops the pending document, so isUploading turns false.
     */
    private Action1<LinearLayout> _removeErrorItemListener = new Action1<LinearLayout>() {
        @Override
        public void call(LinearLayout errorItemView) {
            AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);

            errorItemView.setVisibility(View.GONE);
            _currentUploadDocument    = null;
        }
    };

    @Override
    public void uploadChanging(int percent) {
        // Progress that arrives after the pending document was cleared is ignored.
        if(this._currentUploadDocument != null) {
            AnimationHelper.animateProgress(percent, this._currentUploadDocument.sizeInBytes, this._txtUploadProgress, this._uploadProgressBar, null).start();
        }
    }

    @Override
    public void bindDocument(Task task, boolean isReset, boolean isLoaded) {
        super.bindDocument(task, isReset, isLoaded);
        if (task == null) {
            return;
        }

        // A null list is replaced in place by an empty one, so later code can count, sort and
        // iterate it.
        if(task.documents == null) {
            task.documents = new ArrayList<>();
        }

        // Without action options the user cannot complete the task, which hides the upload group
        // below.
        this._canCompleteTask = task.taskActionOptions != null ? task.taskActionOptions.canComplete : false;
        this._taskStatus      = TaskHelper.getTaskStatus(task.status);
        this._isLoaded        = isLoaded;
        this._totalFiles      = task.documents.size();

        // For example, 3 documents give the title text followed by " (3)". With no documents the
        // count is left off.
        String title = _totalFiles > 0 ? this.getContext().getString(R.string.uploaded_document) + " (" + _totalFiles + ")" : this.getContext().getString(R.string.uploaded_document);
        this._txtTitle.setText(title);
        // The button is enabled only below the limit and once the task has loaded, so 10 documents
        // disable it.
        this._btnUploadFile.setEnabled(_totalFiles < TOTAL_LIMIT && _isLoaded);
        this._btnUploadGroup.setVisibility(_taskStatus.equals(TaskStatus.CURRENT) && this._canCompleteTask ? VISIBLE : GONE);

        // Every bind clears and rebuilds the rows, so item views are never kept across binds.
        this._documentContainer.removeAllViews();
        this._sortByDate(task.documents);
        this._addAllItemToView(task, isReset);
        this._resetProgressBarToDefault(isReset);
    }

    @Override
    public boolean isUploading() {
        return this._currentUploadDocument != null;
    }

    @Override
    public void cancelUploading(Task task) {
        // The flag is raised before the rebind. The reset rebind drops the pending document, and
        // _isCancelling suppresses the saved message for that one call.
        this._cancelUploaded.call();
        _isCancelling = true;
        this.bindDocument(task, true, true);
        _isCancelling = false;
    }

    @Override
    public void startUpload(Uri uri, TaskStatus status, TaskType type) {
        // Offline, the button stays shown instead of switching to the progress display. The
        // document is still added and the action is still started.
        if(NetworkHelper.isOffline()) {
            AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
        } else {
            AnimationHelper.animatePercentageProgress(_btnUploadFile, _txtUploadProgress, _uploadProgressBar, UPLOAD_BTN_DURATION);
        }
        this._currentUploadDocument = _buildCurrentUploadDocument(uri, _taskId);

        this._addDocumentItem(this._currentUploadDocument, status, type);
        // The cancellation flag is cleared before the action starts, so an earlier cancel does not
        // stop this upload.
        this._reTryUploadAction(this._cancellation, this._uploadDocumentAction);
    }

    @Override
    public void restartUpload(Task task, boolean success, TaskStatus status) {
        // Acts only while a pending document exists.
        if(!isUploading()) {
            return;
        }

        // Any earlier error row is removed first, so at most one shows after this call.
        UploadErrorItemView errorItemView = this._documentContainer.findViewWithTag("ERROR_UPLOADING");
        if(errorItemView != null) {
            this._documentContainer.removeView(errorItemView);
        }

        if(!success) {
            this._btnUploadFile.setEnabled(false);
            AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
            // On failure the button is disabled and an error row with code 504 is added. The
            // pending document stays set, so dismissing the error row is what clears it.
            this._addErrorItemView(_documentContainer, this._currentUploadDocument.name, 504);
        } else {
            this._btnUploadFile.setEnabled(_totalFiles < TOTAL_LIMIT && _isLoaded);
            AnimationHelper.animatePercentageProgress(_btnUploadFile, _txtUploadProgress, _uploadProgressBar, UPLOAD_BTN_DURATION);

            TaskDocumentItemView uploadedFileItem = _documentContainer.findViewWithTag("UPLOADING");
            // The pending row is re-added only when no row tagged UPLOADING remains, so a retry
            // never shows it twice. The same action is then started again.
            if(uploadedFileItem == null) {
                this._addDocumentItem(this._currentUploadDocument, status, TaskHelper.getTaskType(task.type));
            }

            this._reTryUploadAction(this._cancellation, this._uploadDocumentAction);
        }
    }

    @Override
    public void setEnableTxtComplete(View txtComplete, View txtCompleteShadow, boolean isValid){
        // Nothing is painted when both views are null. It is also skipped when the same non-zero
        // count is already painted green and the state is still valid.
        if((txtComplete == null && txtCompleteShadow == null) || (_currentTotalFiles == _totalFiles && isValid && _totalFiles != 0)) {
            return;
        }

        // Worked example: 3 files with a valid state paint green and record 3, and a later valid
        // call with 3 files returns early. 0 files paint the separator colour and record -1, so
        // the next valid non-zero call repaints.
        boolean isEnable = isValid && _totalFiles != 0;
        if(txtComplete != null) {
            txtComplete.setBackground(isEnable ? this.getResources().getDrawable(R.color.green) : this.getResources().getDrawable(R.color.line_separate_color));
        }
        if(txtCompleteShadow != null) {
            txtCompleteShadow.setBackground(isEnable ? this.getResources().getDrawable(R.color.green) : this.getResources().getDrawable(R.color.line_separate_color));
        }
        _currentTotalFiles = isEnable ? _totalFiles : -1;
    }

    @Override
    public boolean hasDocument() {
        return _totalFiles > 0;
    }

    private void _resetProgressBarToDefault(boolean isReset) {
        // Only a reset restores the progress text and bar to zero and swaps the button back in.
        if(isReset){
            _txtUploadProgress.setText("0%");
            _uploadProgressBar.setProgress(0);

            if (!_isCancelling) {
                SnackBarMessage.show(this.getContext().getResources().getString(R.string.your_document_saved), SnackBarMessage.MessageType.Notification);
            }
            AnimationHelper.animateShowButton(_btnUploadFile, _txtUploadProgress, _uploadProgressBar);
        }
    }

    private void _addAllItemToView(Task task, boolean isReset) {
        for(TaskDocument taskDocument: task.documents) {
            // Each document is stamped with the task id before its row is built.
            taskDocument.taskId = task.getId();
            this._addDocumentItem(taskDocument, TaskHelper.getTaskStatus(task.status), TaskHelper.getTaskType(task.type));
        }

        // A reset drops the pending upload. Otherwise it is appended after the sorted documents so
        // it stays visible at the end, and a null pending document adds nothing.
        this._currentUploadDocument = isReset ? null : this._currentUploadDocument;
        this._addDocumentItem(this._currentUploadDocument, TaskHelper.getTaskStatus(task.status), TaskHelper.getTaskType(task.type));
    }

    private void _sortByDate(List<TaskDocument> taskDocuments) {
        // Sorts in place with the oldest upload date first. Every document needs a non-null
        // uploadedDate, because compareTo is called on it.
        Collections.sort(taskDocuments, new Comparator<TaskDocument>() {
            @Override
            public int compare(TaskDocument item1, TaskDocument item2) {
                return item1.uploadedDate.compareTo(item2.uploadedDate);
            }
        });
    }

    private void _reTryUploadAction(FileHelper.Cancellation cancellation, UploadDocumentAction uploadDocumentAction) {
        // Every attempt reuses the same action and Cancellation, with the action pointed at the
        // current pending document.
        cancellation.isCancel = false;

        uploadDocumentAction.setTaskDocument(this._currentUploadDocument);
        uploadDocumentAction.setCancellation(cancellation);
        uploadDocumentAction.start();
    }

    private void _addDocumentItem(TaskDocument taskDocument, TaskStatus taskStatus, TaskType taskType) {
        if(taskDocument == null) return;

        // A document carrying an error code gets an error row named after the pending upload
        // instead of a document row.
        if(TaskHelper.isErrorCode(taskDocument.responseCode)) {
            AnimationHelper.animateShowButton(this._btnUploadFile, this._txtUploadProgress, this._uploadProgressBar);
            this._addErrorItemView(_documentContainer, this._currentUploadDocument.name, taskDocument.responseCode);
        } else {
            TaskDocumentItemView taskDocumentItem = new TaskDocumentItemView(this.getContext(), taskDocument, taskStatus, taskType, this._taskId, this._canCompleteTask);
            // bindData runs again here, although the constructor already bound the same values.
            taskDocumentItem.bindData(taskDocument, taskStatus, taskType);
            // setMargins gives the row its layout params and attaches its removal-icon listener,
            // so it must run before addView. A row added first would already have params, and its
            // listener would never be attached. The bottom margin is 10 pixels.
            taskDocumentItem.setMargins(0, 0, 0,  10);
            taskDocumentItem.setDeleteListener(_deleteUploaded);

            // The UPLOADING tag lets restartUpload find the pending row. Settled documents carry
            // no tag.
            taskDocumentItem.setTag(taskDocument.isUpload ? "UPLOADING" : null);
            this._documentContainer.addView(taskDocumentItem);
        }
    }

    private void _addErrorItemView(LinearLayout group, String fileName, int errorCode) {
        UploadErrorItemView errorItemView = new UploadErrorItemView(this.getContext(), fileName, errorCode);
        // The ERROR_UPLOADING tag lets restartUpload find and remove this row.
        errorItemView.setTag("ERROR_UPLOADING");
        errorItemView.setRemoveErrorListener(this._removeErrorItemListener);

        group.addView(errorItemView);
    }

    private TaskDocument _buildCurrentUploadDocument(Uri uri, String taskId) {
        TaskDocument taskDocument = new TaskDocument();
        FileInfo fileInfo         = FileHelper.getFileInfo(uri);
        taskDocument.name         = fileInfo.name;
        // A size the picker doesn't give is 0 here; the upload refuses it for its size.
        taskDocument.sizeInBytes  = fileInfo.sizeInBytes == null ? 0 : fileInfo.sizeInBytes;
        // Dated now, so it sorts after the existing documents. isUpload marks it as in flight for
        // the item view.
        taskDocument.uploadedDate = new Date();
        taskDocument.taskId       = taskId;
        taskDocument.isUpload     = true;
        taskDocument.uri          = uri;

        return taskDocument;
    }

    private void _permissionSelectPhoto() {
        PermissionManager.runRequestPermissions(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                // A denied grant ends here with no message.
                if (!granted) return;

                _selectPhoto();
            }
        });
    }

    private void _requestSelectPhoto() {
        // An existing grant goes straight to the picker. Otherwise a rationale dialog is shown
        // first when the platform asks for one, and its OK then requests the permission.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AlertDialogTheme));
                builder.setMessage("Access to your photo library is required to attach photos to posts or to change profile image.");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _permissionSelectPhoto();
                    }
                });
                builder.show();
            } else {
                _permissionSelectPhoto();
            }
        } else {
            _selectPhoto();
        }
    }

    private void _selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");

        this.activity.startActivityForResult(intent, READ_REQUEST_CODE);
    }

    private void _permissionTakePhoto() {
        PermissionManager.runRequestPermissions(this.activity, Manifest.permission.CAMERA).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean granted) {
                if (!granted) return;

                _takePhoto();
            }
        });
    }

    private void _requestTakePhoto() {
        // Follows the same flow as the picker, but for the camera permission.
        if (ActivityCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity,
                    Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this.activity, R.style.AlertDialogTheme));
                builder.setMessage("Access to your camera is required to take photos for posts, messaging and user account.");
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _permissionTakePhoto();
                    }
                });
                builder.show();
            } else {
                _permissionTakePhoto();
            }
        } else {
            _takePhoto();
        }
    }

    private void _takePhoto() {
        // The file is named from the current time in yyyyMMdd_HHmmss form plus .jpg, and is
        // created empty in the temp directory for the camera to fill.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = sdf.format(new Date()) + ".jpg";
        File file = FileHelper.createEmptyFile(FileHelper.Directory.TEMP, imageFileName);

        String provider = String.format("%s.fileprovider", "com.example.workmates");
        // The camera app receives a FileProvider content URI with read and write grants instead of
        // a raw file path.
        Uri photoURI = FileProvider.getUriForFile(this.activity, provider, file);

        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The URI is stored before launch because, with EXTRA_OUTPUT set, the camera writes to
        // that location instead of returning the image in the result.
        this.setTempUri(photoURI);

        this.activity.startActivityForResult(i, READ_REQUEST_PICTURE_CODE);
    }
}
