/*
 * Shows one task document as a row with a type icon, its name, its size and a removal icon, and
 * opens the file viewer when the row is tapped. The constructor inflates the layout, wires a
 * confirmation dialog and binds the document, and bindData can be called again to rebind. Removal
 * goes from the x icon's listener, which setMargins attaches, to the confirmation dialog and then
 * to the delete listener passed to setDeleteListener. That listener must be set before the user
 * confirms.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import drataren.android.utils.helper.StringHelper;
import drataren.workmates.R;
import drataren.workmates.shared.ui.media.TransformImage;
import drataren.workmates.shared.utilities.FileHelper;
import drataren.workmates.shared.utilities.Image.ImageHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.task.taskDetail.models.DialogData;
import drataren.workmates.task.taskDetail.models.constants.DialogType;
import drataren.workmates.task.taskList.models.TaskDocument;
import drataren.workmates.task.taskList.models.constants.TaskStatus;
import drataren.workmates.task.taskList.models.constants.TaskType;

import rx.functions.Action0;
import rx.functions.Action2;

public class TaskDocumentItemView extends LinearLayout implements View.OnClickListener {
    private Context    _context;

    private TextView      _txtFileName;
    private TextView      _txtFileSize;
    private TransformImage      _xIcon;
    private ImageView     _imgFileIcon;
    private FrameLayout   _documentItem;

    private TaskDocument _taskDocument;
    private String       _taskId;

    private ConfirmationDialog _confirmationDialog;

    private Action2<String, FrameLayout> _deleteAction;

    /**
     * Decides whether the removal icon and the size text show. It is fixed at construction, so
     * every rebind through bindData reuses it.
     */
    private boolean _canCompleteTask;

    public TaskDocumentItemView(Context context, TaskDocument taskDocument, TaskStatus taskStatus, TaskType taskType, String taskId, boolean canCompleteTask) {
        super(context);
        this._context         = context;
        this._taskDocument    = taskDocument;
        this._taskId          = taskId;
        this._canCompleteTask = canCompleteTask;

        this._init();
        this.bindData(taskDocument, taskStatus, taskType);
        this.setOnClickListener(this);
    }

    private void _init() {
        LayoutInflater.from(_context).inflate(R.layout.task_document_item, this);

        this._txtFileName   = (TextView)findViewById(R.id.attachedFileName);
        this._imgFileIcon   = (ImageView)findViewById(R.id.attachedFileIcon);
        this._txtFileSize   = (TextView)findViewById(R.id.txtAttachedFileSize);
        this._xIcon         = (TransformImage)findViewById(R.id.xIcon);
        this._documentItem  = (FrameLayout)findViewById(R.id.documentItem);

        // One dialog is built per row and reused. No only dismisses it, while Yes dismisses it and
        // then passes the document's resource id and the inner frame to the delete listener.
        this._confirmationDialog = new ConfirmationDialog(this.getContext());
        this._confirmationDialog.setOnActionNoClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();
            }
        });
        this._confirmationDialog.setOnActionYesClickListener(new Action0() {
            @Override
            public void call() {
                _confirmationDialog.dismiss();

                // _taskDocument is read when the user confirms, so this deletes whichever document
                // the row was last bound to.
                _deleteAction.call(_taskDocument.resourceId, _documentItem);
            }
        });
    }

    public void bindData(final TaskDocument taskDocument, final TaskStatus taskStatus, final TaskType taskType){
        // A null document leaves the row as it was, and the document stored by the constructor is
        // kept.
        if (taskDocument == null) {
            return;
        }

        String fileExtension = StringHelper.getFileExtension(taskDocument.name);
        int drawable = ImageHelper.getImgByExtension(fileExtension, false);
        this._taskDocument   = taskDocument;
        this._imgFileIcon.setImageResource(drawable);
        this._txtFileName.setText(taskDocument.name);
        // The removal icon shows only for a document request the user can complete, and then only
        // for an in-flight upload or while the task is current. For example, DOCUMENT_REQUEST with
        // no upload and a status other than CURRENT gives GONE. taskStatus must be non-null here.
        this._xIcon.setVisibility(taskType == TaskType.DOCUMENT_REQUEST && (taskDocument.isUpload || taskStatus.equals(TaskStatus.CURRENT)) && this._canCompleteTask ? VISIBLE : GONE);
        this._txtFileSize.setText(FileHelper.formatFileSize(_context, taskDocument.sizeInBytes));
        // The size is hidden only for a current document request the user can complete, and is
        // shown in every other case.
        this._txtFileSize.setVisibility(taskType == TaskType.DOCUMENT_REQUEST && taskStatus.equals(TaskStatus.CURRENT) && this._canCompleteTask ? GONE : VISIBLE);

        // An in-flight upload gets an overlay background, and a settled document gets none.
        this._documentItem.setBackground(taskDocument.isUpload ? new ColorDrawable(this.getResources().getColor(R.color.bg_overlay)) : null);
    }

    public void setMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams)this.getLayoutParams();
        // Params are created only on the first call, when none exist yet. That same call attaches
        // the removal icon's listener, so the icon does nothing unless setMargins ran while the
        // row had no params.
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.setLayoutParams(params);

            this._xIcon.setOnClickListener(this._xIconOnClick);
        }

        params.setMargins(left, top, right, bottom);
    }

    private View.OnClickListener _xIconOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An in-flight upload cannot be removed from here, so the tap is ignored.
            if (_taskDocument.isUpload) {
                return;
            }

            // The dialog text uses the name currently shown on the row.
            DialogData dialogData = new DialogData(getContext(), DialogType.RemoveFile, String.valueOf(_txtFileName.getText()));
            _confirmationDialog.bindData(dialogData);
            _confirmationDialog.show();
        }
    };

    @Override
    public void onClick(View v) {
        // The viewer gets an Attachment copied from the bound document's id, size and name,
        // together with the task id.
        Attachment file    = new Attachment();
        file.id            = _taskDocument.resourceId;
        file.sizeInBytes   = _taskDocument.sizeInBytes;
        file.name          = _taskDocument.name;

        TaskFileViewerActivity.startActivity(_context, file, _taskId);
    }

    public void setDeleteListener(Action2<String, FrameLayout> caller) {
        this._deleteAction = caller;
    }
}
