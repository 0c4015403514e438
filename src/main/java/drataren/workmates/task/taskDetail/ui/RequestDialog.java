/*
 * Bottom sheet offering a cancel-request row and a close button. Close dismisses the sheet, and
 * the cancel-request row runs an Action0 set through setRequestAction without dismissing the
 * sheet.
 */
package drataren.workmates.task.taskDetail.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import drataren.workmates.R;
import drataren.workmates.shared.ui.view.ItemActionView;

import rx.functions.Action0;

public class RequestDialog extends BottomSheetDialog {
    private final TextView _txtCancel;
    private final ItemActionView _cancelRequestView;
    private Action0 _requestAction;

    public RequestDialog(@NonNull Context context) {
        // Built with the WmBottomSheetDialogTheme style, then given its content layout.
        super(context, R.style.WmBottomSheetDialogTheme);
        setContentView(R.layout.request_action_dialog);

        // The views can be found, and stored in final fields, only after setContentView has added
        // the layout.
        _txtCancel = findViewById(R.id.txtCancel);
        _cancelRequestView = findViewById(R.id.cancelRequestView);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        _cancelRequestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only runs the action. Closing the sheet after a request is up to that action.
                if (_requestAction != null) {
                    _requestAction.call();
                }
            }
        });
    }

    public void setRequestAction(Action0 action) {
        this._requestAction = action;
    }
}
