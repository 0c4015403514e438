/*
 * A title-less, full-width dialog with a title, a message and two buttons, whose confirm button
 * can be relabelled, recoloured and given a background. Cancel only dismisses. Confirm dismisses
 * first and then runs the action from setConfirmAction, so the action runs after the dialog is
 * gone.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

/**
 * notify dialog
 */
public class AcceptDialog extends Dialog {
    private final TextView _txtTitle;
    private final TextView _txtCancel;
    private final TextView _txtConfirm;
    private final TextView _txtMessage;

    private Action0 _confirmAction;

    public AcceptDialog(Context context) {
        super(context);

        // The no-title feature has to be requested before setContentView, which Dialog rejects
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accept_dialog);
        // A transparent window background lets the layout's own shape show, and MATCH_PARENT width
        // stretches the dialog across the screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _txtTitle = (TextView) findViewById(R.id.txtTitle);
        _txtCancel = (TextView) findViewById(R.id.txtCancel);
        _txtConfirm = (TextView) findViewById(R.id.txtConfirm);
        _txtMessage = (TextView) findViewById(R.id.txtMessage);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _txtConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

                // Without an action, confirm behaves like cancel.
                if (_confirmAction != null) {
                    _confirmAction.call();
                }
            }
        });
    }

    /**
     * Takes a drawable resource id and applies it to the confirm button only, not to the window.
     */
    public void setBackgroundDrawable(int drawable) {
        _txtConfirm.setBackgroundResource(drawable);
    }

    public void setConfirmAction(Action0 confirmAction) {
        _confirmAction = confirmAction;
    }

    public void setActionText(String text) {
        _txtConfirm.setText(text);
    }

    public void setTextColor(int color) {
        _txtConfirm.setTextColor(color);
    }

    public void setMessage(String text) {
        _txtMessage.setText(text);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence). A String argument resolves here and fills the
     * layout's title view, while a CharSequence argument goes to the window title instead.
     */
    public void setTitle(String text) {
        _txtTitle.setText(text);
    }
}
