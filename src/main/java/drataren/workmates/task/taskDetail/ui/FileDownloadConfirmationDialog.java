/*
 * Non-cancellable dialog with "take me back" and "cancel download" buttons. Each tap is forwarded
 * to an Action0 set through a setter, and neither tap dismisses the dialog on its own.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class FileDownloadConfirmationDialog extends Dialog {
    private TextView _txtCancelDownload;
    private TextView _txtTakeMeBack;

    private Action0 _actionCancelDownload;
    private Action0 _actionTakeMeBack;

    public FileDownloadConfirmationDialog(@NonNull Context context) {
        super(context);
        _initialize(context);
    }

    private void _initialize(Context context) {
        // Comes before setContentView because window features must be requested before content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.task_detail_download_confirmation);
        // Back presses and outside taps do not close it, so one of the provided actions has to
        // call dismiss.
        setCancelable(false);

        _txtTakeMeBack = findViewById(R.id.txtTakeMeBack);
        _txtCancelDownload = findViewById(R.id.txtCancelDownload);
        _txtTakeMeBack.setOnClickListener(_onTakeMeBackClickListener);
        // The listener fields are already set, because field initializers run before the
        // constructor body that calls this method.
        _txtCancelDownload.setOnClickListener(_onCancelDownloadClickListener);
    }

    public void setActionTakeMeBack(Action0 actionTakeMeBack) {
        _actionTakeMeBack = actionTakeMeBack;
    }

    public void setActionCancelDownload(Action0 actionCancelDownload) {
        _actionCancelDownload = actionCancelDownload;
    }

    private View.OnClickListener _onTakeMeBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no action was set, the tap does nothing.
            if (_actionTakeMeBack != null) {
                _actionTakeMeBack.call();
            }
        }
    };

    private View.OnClickListener _onCancelDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_actionCancelDownload != null) {
                _actionCancelDownload.call();
            }
        }
    };
}
