/*
 * Shows one task attachment in a file viewer fragment under a toolbar, and guards against leaving
 * the screen while a download is running. startActivity puts the attachment and task id in the
 * intent and launches it for a result from the current foreground activity. onCreateContentView
 * reads them back, builds the fragment with a task-specific download action, and wires the two
 * actions of the confirmation dialog. Back press and the toolbar home button both go through
 * _onBack, which finishes at once when nothing is downloading and otherwise shows the dialog.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.ui.fragment.FileViewerFragment;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.models.Attachment;
import drataren.workmates.task.taskDetail.ui.action.TaskDownloadAttachmentAction;

import rx.functions.Action0;

public class TaskFileViewerActivity extends ProcessActivity {
    public static final int OPEN_FILE_VIEWER_CODE = 999;
    private FileViewerFragment _fileViewerFragment;
    private static final String ATTACHMENT = "$attachment";
    private static final String TASK_ID = "$taskId";
    private FileDownloadConfirmationDialog _downloadConfirmDialog;
    /**
     * Only closes the dialog, so the download keeps running and the screen stays open.
     */
    private Action0 _actionTakeMeBack = new Action0() {
        @Override
        public void call() {
            _downloadConfirmDialog.dismiss();
        }
    };

    /**
     * Stops the fragment's download before finishing, so the screen does not close while a
     * download is still in progress.
     */
    private Action0 _actionCancelDownload = new Action0() {
        @Override
        public void call() {
            _downloadConfirmDialog.dismiss();
            _fileViewerFragment.cancelDownload();
            finish();
        }
    };

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.task_file_viewer_activity);
        Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar);
        UIHelper.setDefaultToolbarStyle(this, _toolbar, getString(R.string.file_preview), true);

        // The dialog and its actions are set up before the fragment exists. Both actions use
        // _fileViewerFragment, which is assigned later in this method, so they must not run before
        // onCreateContentView completes.
        _downloadConfirmDialog = new FileDownloadConfirmationDialog(this);
        _downloadConfirmDialog.setActionTakeMeBack(_actionTakeMeBack);
        _downloadConfirmDialog.setActionCancelDownload(_actionCancelDownload);

        Attachment _attachment = (Attachment) getIntent().getSerializableExtra(ATTACHMENT);
        String _taskId = getIntent().getStringExtra(TASK_ID);
        _fileViewerFragment = new FileViewerFragment(_attachment, new TaskDownloadAttachmentAction(_taskId, _attachment));
        getSupportFragmentManager().beginTransaction().replace(R.id.taskFileViewer, _fileViewerFragment).commit();
    }

    public static void startActivity(Context source, Attachment attachment, String taskId) {
        // The intent is built with source as its context but launched from the current activity,
        // so OPEN_FILE_VIEWER_CODE returns to whichever activity is in front. If there is no
        // current activity, nothing starts.
        Activity activity = ApplicationState.getCurrentActivity();
        if (activity == null)
            return;

        Intent intent = new Intent(source, TaskFileViewerActivity.class);
        intent.putExtra(ATTACHMENT, attachment);
        intent.putExtra(TASK_ID, taskId);
        activity.startActivityForResult(intent, OPEN_FILE_VIEWER_CODE);
    }

    @Override
    public void onBackPressed() {
        _onBack();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            _onBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void _onBack() {
        // While a download runs, a repeated back press with the dialog already visible does
        // nothing, so the dialog is never shown twice.
        boolean downloading = _fileViewerFragment._downloading();
        if (!downloading) finish();
        if (downloading && !_downloadConfirmDialog.isShowing())
            _downloadConfirmDialog.show();
    }
}
