/*
 * A non-cancelable dialog with a title, a description, a cancel button and an execute button,
 * built from a default layout or one supplied by the caller. Cancel only dismisses. Execute runs
 * the action from setExecuteAction first and then dismisses. The title and cancel views can be
 * hidden, leaving a single-button dialog.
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
 * execute action cancel dialog
 */
public class ExecutingDialog extends Dialog {
    private TextView _txtTitle;
    private TextView _txtCancel;
    private TextView _txtExecute;
    private TextView _txtDescription;

    private Action0 _actionExecute;

    public ExecutingDialog(Context context) {
        // Uses the built-in layout.
        this(context, R.layout.executing_dialog);
    }

    /**
     * A custom layout must contain TextViews with ids txtTitle, txtCancel, txtExecute and
     * txtDescription, since all four are looked up here and the two buttons get listeners right
     * away.
     */
    public ExecutingDialog(Context context, int customLayoutId) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.setContentView(customLayoutId);
        // Back presses and outside touches are ignored. Once showCancel(false) hides cancel,
        // execute is the only way to close the dialog.
        this.setCancelable(false);

        _txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        _txtCancel = (TextView) this.findViewById(R.id.txtCancel);
        _txtExecute = (TextView) this.findViewById(R.id.txtExecute);
        _txtDescription = (TextView) this.findViewById(R.id.txtDescription);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _txtExecute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an action, execute just dismisses.
                if (_actionExecute != null) {
                    _actionExecute.call();
                }

                dismiss();
            }
        });
    }

    public void setCancelText(String cancelText) {
        _txtCancel.setText(cancelText);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument writes to the layout's title
     * view.
     */
    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    public void setDescription(CharSequence description) {
        _txtDescription.setText(description);
    }

    public void setExecute(String executeText) {
        _txtExecute.setText(executeText);
    }

    /**
     * GONE removes the view from the layout instead of leaving a blank gap; showTitle works the
     * same way.
     */
    public void showCancel(boolean visible) {
        _txtCancel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showTitle(boolean visible) {
        _txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setExecuteAction(Action0 actionExecute) {
        _actionExecute = actionExecute;
    }
}
