/*
 * Full-width, non-cancellable message dialog with a single button. setMessage and
 * setButtonActionName set its text, and the button tap goes to an Action0 set through
 * setOnActionClickListener.
 */
package drataren.workmates.task.taskDetail.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import drataren.workmates.R;

import rx.functions.Action0;

public class InformationDialog extends Dialog {
    private TextView _txtInformationMsg;
    private TextView _txtAction;

    private Action0 _actionListener;

    public InformationDialog(@NonNull Context context) {
        super(context);
        _initialize(context);
    }

    public void setMessage(String message) {
        _txtInformationMsg.setText(message);
    }

    public void setButtonActionName(String actionName) {
        _txtAction.setText(actionName);
    }

    private void _initialize(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.information_dialog);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Width matches the screen and height wraps the content; this is applied after
        // setContentView.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(false);

        _txtAction = findViewById(R.id.txtAction);
        // _onActionClickListener is already set, because field initializers run before the
        // constructor body that calls _initialize.
        _txtAction.setOnClickListener(_onActionClickListener);
        _txtInformationMsg = findViewById(R.id.txtInformationMsg);
    }

    private View.OnClickListener _onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tap only runs the listener, so the listener must dismiss the dialog, which
            // cannot otherwise be cancelled.
            if (_actionListener != null) {
                _actionListener.call();
            }
        }
    };

    public void setOnActionClickListener(Action0 listener) {
        _actionListener = listener;
    }
}
