/*
 * A non-cancelable dialog with a description and two buttons whose three texts are set together
 * through setText. Cancel only dismisses. Execute runs the action from setExecuteAction before
 * dismissing, so the action runs while the dialog is still showing.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

/**
 * execute or cancel dialog
 */
public class ActionDialog extends Dialog {
    private TextView _txtCancel;
    private TextView _txtExecute;
    private TextView _txtDescription;

    private Action0 _actionExecute;

    public ActionDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setContentView(R.layout.action_dialog_view);
        // Because the dialog is not cancelable, back presses and outside touches leave it open,
        // and only the two buttons close it.
        this.setCancelable(false);

        _txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        _txtExecute = (TextView) this.findViewById(R.id.txtExecute);
        _txtDescription = (TextView) this.findViewById(R.id.txtDescription);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionDialog.this.dismiss();
            }
        });

        _txtExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an action, execute behaves like cancel.
                if (_actionExecute != null) {
                    _actionExecute.call();
                }

                ActionDialog.this.dismiss();
            }
        });
    }

    /**
     * Replaces all three labels in one call, so a caller changing one must pass the other two
     * again.
     */
    public void setText(String description, String execute, String cancel) {
        _txtDescription.setText(description);
        _txtExecute.setText(execute);
        _txtCancel.setText(cancel);
    }

    public void setExecuteAction(Action0 executeAction) {
        _actionExecute = executeAction;
    }
}
