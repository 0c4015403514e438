/*
 * Action menu offering "cancel task" and "back to incomplete". Either choice closes the menu and
 * opens a TaskCompleteDialog to confirm it. Accepting that dialog reports the choice to the
 * listener as a boolean: true for cancel and false for back to incomplete.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.StringHelper;

import rx.functions.Action0;
import rx.functions.Action1;

public class MoreTaskActionDialog extends Dialog {
    private Action1<Boolean> _actionClick;

    /**
     * Records which option opened the confirmation, so the shared _actionDialog can report it
     * later.
     */
    private boolean _isCancelTask;
    /**
     * Set by showUploading and read only when the cancel confirmation is built.
     */
    private boolean _isUploading;
    private ViewGroup _cancelTaskView;
    private ViewGroup _backToIncompleteView;
    private TaskCompleteDialog completeDialog;

    public MoreTaskActionDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.more_task_action_dialog);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        _cancelTaskView = findViewById(R.id.cancelTaskView);
        _backToIncompleteView = findViewById(R.id.backToIncompleteView);
        _cancelTaskView.setOnClickListener(_onCancelTaskClickListener);
        _backToIncompleteView.setOnClickListener(_onBackToIncompleteClickListener);
    }

    public void setActionClickListener(Action1<Boolean> listener) {
        _actionClick = listener;
    }

    /**
     * Each flag shows or hides one option row; a hidden row cannot be tapped.
     */
    public void showActionButton(boolean showCancelTask, boolean showBackToIncomplete) {
        _cancelTaskView.setVisibility(showCancelTask ? View.VISIBLE : View.GONE);
        _backToIncompleteView.setVisibility(showBackToIncomplete ? View.VISIBLE : View.GONE);
    }

    /**
     * Only stores the flag; it affects the next cancel-task confirmation, not one already showing.
     */
    public void showUploading(boolean isUploading) {
        _isUploading = isUploading;
    }

    private View.OnClickListener _onCancelTaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set before dismiss so that _actionDialog later reports true for this choice.
            _isCancelTask = true;
            dismiss();

            completeDialog = new TaskCompleteDialog(getContext());
            completeDialog.setUploadVisibility(_isUploading);
            // While uploading the buttons read "BACK" and "CANCEL TASK"; otherwise they read "NO"
            // and "YES".
            completeDialog.setActionText(_isUploading ? "BACK" : "NO", _isUploading ? "CANCEL TASK" : "YES");
            completeDialog.setTitleAndMessageDialog(getContext().getResources().getString(R.string.task_cancel), StringHelper.fromHtml(getContext().getResources().getString(R.string.task_cancel_description)));
            completeDialog.setAcceptClickListener(_actionDialog);
            completeDialog.show();
        }
    };

    private View.OnClickListener _onBackToIncompleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Set to false so that accepting this confirmation reports back-to-incomplete.
            _isCancelTask = false;
            dismiss();

            TaskCompleteDialog dialog = new TaskCompleteDialog(getContext());
            dialog.setTitleAndMessageDialog(getContext().getResources().getString(R.string.task_back_to_complete), StringHelper.fromHtml(getContext().getResources().getString(R.string.task_back_to_complete_description)));
            dialog.setAcceptClickListener(_actionDialog);
            dialog.show();
        }
    };

    /**
     * Shared accept handler for both confirmations. It reads _isCancelTask when accept is pressed,
     * which holds the option tapped most recently.
     */
    private Action0 _actionDialog = new Action0() {
        @Override
        public void call() {
            if (_actionClick != null) {
                _actionClick.call(_isCancelTask);
            }
        }
    };
}
