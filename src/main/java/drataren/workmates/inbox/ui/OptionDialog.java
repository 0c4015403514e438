/*
 * Shows a title-less dialog on a transparent background with a delete option and an archive
 * option. Tapping either one runs the action assigned to it, if any, and then closes the dialog.
 */
package drataren.workmates.inbox.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

import rx.functions.Action0;

public class OptionDialog extends Dialog {
    private Action0 _archiveAction;
    private Action0 _deleteAction;
    private View _deleteView;
    private View _archiveView;
    private TextView _txtDelete;
    private TextView _txtArchive;

    public OptionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.option_dialog_view);

        _txtDelete = (TextView) findViewById(R.id.txtDelete);
        _txtArchive = (TextView) findViewById(R.id.txtArchive);
        _deleteView = findViewById(R.id.deleteView);
        _archiveView = findViewById(R.id.archiveView);

        // The dialog is dismissed even when no action has been set.
        _deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_deleteAction != null) {
                    _deleteAction.call();
                }

                dismiss();
            }
        });

        _archiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (_archiveAction != null) {
                    _archiveAction.call();
                }

                dismiss();
            }
        });
    }

    /**
     * Only the archive label can be changed; the delete label keeps its layout text.
     */
    public void setArchiveText(String text) {
        _txtArchive.setText(text);
    }

    public void setDeleteAction(Action0 action) {
        _deleteAction = action;
    }

    public void setArchiveAction(Action0 action) {
        _archiveAction = action;
    }
}
