/*
 * Two-button confirmation dialog with no title bar and a transparent window background. bindData
 * or setMessage fill its text, and taps on the no and yes buttons are forwarded to Action0
 * listeners set through the setters. The dialog cannot be cancelled by the user, and neither
 * listener dismisses it, so callers must close it themselves.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;
import drataren.workmates.task.taskDetail.models.DialogData;

import rx.functions.Action0;

public class ConfirmationDialog extends Dialog {

    private TextView _txtMessage;
    private TextView _txtTitle;
    private TextView _txtNo;
    private TextView _txtYes;
    private Action0 _actionNoListener;
    private Action0 _actionYesListener;

    public ConfirmationDialog(@NonNull Context context) {
        super(context);
        _initialize();
    }

    public void setMessage(String message) {
        _txtMessage.setText(message);
    }

    private void _initialize() {

        // Must come before setContentView, because the window feature cannot be changed after the
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.confirmation_dialog);
        // Back presses and outside taps do not close it; only code calling dismiss does.
        setCancelable(false);

        _txtTitle = findViewById(R.id.txtTitle);
        _txtMessage = findViewById(R.id.txtMessage);
        _txtNo = findViewById(R.id.txtNo);
        // The click listener fields are already set here, because field initializers run before
        // the constructor body that calls _initialize.
        _txtNo.setOnClickListener(_onNoClickListener);
        _txtYes = findViewById(R.id.txtYes);
        _txtYes.setOnClickListener(_onAcceptClickListener);
    }

    /**
     * Null data is ignored. A null title hides the title view, while the message and button labels
     * are always overwritten.
     */
    public void bindData(DialogData data) {
        if (data == null) {
            return;
        }

        _txtTitle.setVisibility(data.txtTitle == null ? View.GONE : View.VISIBLE);
        _txtTitle.setText(data.txtTitle);
        _txtMessage.setText(data.txtMessage);
        _txtNo.setText(data.txtNo);
        _txtYes.setText(data.txtYes);
    }

    private View.OnClickListener _onNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If no listener was set, the tap does nothing, and the dialog stays open either way.
            if (_actionNoListener != null) {
                _actionNoListener.call();
            }
        }
    };

    private View.OnClickListener _onAcceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (_actionYesListener != null) {
                _actionYesListener.call();
            }
        }
    };

    public void setOnActionNoClickListener(Action0 listener) {
        _actionNoListener = listener;
    }

    public void setOnActionYesClickListener(Action0 listener) {
        _actionYesListener = listener;
    }
}
