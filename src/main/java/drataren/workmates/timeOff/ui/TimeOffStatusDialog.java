/*
 * Shows a full-width, untitled dialog listing five approval statuses, each row with a label, a
 * color swatch and checked and unchecked icons. Each row's StatusHolder forwards taps to the
 * shared _action, which keeps one row checked, reports the chosen status through the select action
 * and closes the dialog. Pending starts checked. Tapping the row that is already checked does
 * nothing, and the cancel text closes the dialog without reporting.
 */
package drataren.workmates.timeOff.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.timeOff.model.TimeOffStatusType;

import rx.functions.Action1;
import rx.functions.Action2;

public class TimeOffStatusDialog extends Dialog {
    private final TextView _txtCancel;
    private final StatusHolder _denyHolder;
    private final StatusHolder _applyHolder;
    private final StatusHolder _cancelHolder;
    private final StatusHolder _approveHolder;
    private final StatusHolder _pendingHolder;

    /**
     * Runs only on row taps, after the constructor has set _currentHolder, so that field is
     * assigned by the time it is read here.
     */
    private final Action2<StatusHolder, TimeOffStatusType> _action = new Action2<StatusHolder, TimeOffStatusType>() {
        @Override
        public void call(StatusHolder holder, TimeOffStatusType timeOffStatusType) {
            if (_currentHolder == holder)
                return;

            // Moves the check from the previous row to the tapped one before reporting, so the
            // dialog shows the new choice if it is opened again.
            _currentHolder.setSelected(false);
            holder.setSelected(true);
            _currentHolder = holder;

            if (_selectAction != null)
                _selectAction.call(timeOffStatusType);
            dismiss();
        }
    };

    private StatusHolder _currentHolder;
    /**
     * Optional; when it is unset, a choice still moves the check and closes the dialog.
     */
    private Action1<TimeOffStatusType> _selectAction;

    public TimeOffStatusDialog(Context context) {
        super(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shapes show in place of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        setContentView(R.layout.time_off_status_dialog);

        _txtCancel = (TextView) findViewById(R.id.txtCancel);
        _denyHolder = new StatusHolder(findViewById(R.id.denyView), TimeOffStatusType.Denied, "Denied", R.drawable.bg_time_off_deny_round, _action);
        _applyHolder = new StatusHolder(findViewById(R.id.applyView), TimeOffStatusType.Applied, "Applied", R.drawable.bg_time_off_apply_round, _action);
        _cancelHolder = new StatusHolder(findViewById(R.id.cancelView), TimeOffStatusType.Canceled, "Canceled", R.drawable.bg_time_off_cancel_round, _action);
        _approveHolder = new StatusHolder(findViewById(R.id.approveView), TimeOffStatusType.Approved, "Approved", R.drawable.bg_time_off_approve_round, _action);

        View pendingView = findViewById(R.id.pendingView);
        // Only the pending row has its background removed; the other rows keep theirs.
        pendingView.setBackground(null);
        _pendingHolder = new StatusHolder(pendingView, TimeOffStatusType.Pending, "Pending", R.drawable.bg_time_off_pending_round, _action);

        // Pending is the starting choice, so _action ignores a tap on it until another row is
        // chosen.
        _currentHolder = _pendingHolder;
        _pendingHolder.setSelected(true);

        _txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Makes the dialog span the screen width while its height follows its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setSelectAction(Action1<TimeOffStatusType> selectAction) {
        _selectAction = selectAction;
    }

    /**
     * Binds one status row and passes its taps, with itself and its status, to the dialog's shared
     * action.
     */
    private static class StatusHolder {
        private final View _imgChecked;
        private final View _imgUnChecked;
        private final TextView _txtText;
        private final View _colorView;
        private final Action2<StatusHolder, TimeOffStatusType> _action;
        private final TimeOffStatusType _type;

        /**
         * The color argument is a drawable resource used as the background of the row's swatch.
         */
        public StatusHolder(View view, TimeOffStatusType status, String text, int color, Action2<StatusHolder, TimeOffStatusType> action) {
            _type = status;
            _action = action;
            _txtText = (TextView) view.findViewById(R.id.txtText);
            _colorView = view.findViewById(R.id.colorView);
            _imgChecked = view.findViewById(R.id.imgChecked);
            _imgUnChecked = view.findViewById(R.id.imgUnChecked);

            _txtText.setText(text);
            _colorView.setBackgroundResource(color);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (_action != null)
                        _action.call(StatusHolder.this, _type);
                }
            });
        }

        /**
         * Shows exactly one of the row's two icons.
         */
        public void setSelected(boolean isSelected) {
            UIHelper.setVisibility(_imgChecked, isSelected);
            UIHelper.setVisibility(_imgUnChecked, !isSelected);
        }
    }
}
