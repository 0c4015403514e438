/*
 * A title-less, full-width yes/no dialog. Its two click listeners are fields that each dismiss the
 * dialog and then call their optional action. Title, message and both button labels are set
 * separately, and the title view can be removed from the layout. Both actions run after dismissal.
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

/***
 * Request Yes/No confirm
 */
public class ConfirmActionDialog extends Dialog {
    private TextView _txtYes;
    private TextView _txtNo;
    private TextView _txtTitle;
    private TextView _txtMessage;

    private Action0 _actionAcceptClick;
    private Action0 _actionCancelClick;

    /**
     * Field initializers run before the constructor body, so both listeners already exist when the
     * constructor attaches them.
     */
    private View.OnClickListener _onNoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            // A null cancel action makes No a plain dismiss; the same holds for Yes below.
            if (_actionCancelClick != null) {
                _actionCancelClick.call();
            }
        }
    };

    private View.OnClickListener _onYesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();

            if (_actionAcceptClick != null) {
                _actionAcceptClick.call();
            }
        }
    };

    public ConfirmActionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.confirm_action_dialog);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _txtNo = (TextView) this.findViewById(R.id.txtNo);
        _txtYes = (TextView) this.findViewById(R.id.txtYes);
        _txtTitle = (TextView) this.findViewById(R.id.txtTitle);
        _txtMessage = (TextView) this.findViewById(R.id.txtMessage);

        _txtNo.setOnClickListener(_onNoClickListener);
        _txtYes.setOnClickListener(_onYesClickListener);
    }

    public void setAcceptClickListener(Action0 actionAcceptClick) {
        _actionAcceptClick = actionAcceptClick;
    }

    public void setCancelClickListener(Action0 actionCancelClick) {
        _actionCancelClick = actionCancelClick;
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); only a String argument lands in the title view.
     */
    public void setTitle(String title) {
        _txtTitle.setText(title);
    }

    /**
     * Accepts a CharSequence so styled text can be shown.
     */
    public void setDescription(CharSequence message) {
        _txtMessage.setText(message);
    }

    public void setAcceptText(String text) {
        _txtYes.setText(text);
    }

    public void setCancelText(String text) {
        _txtNo.setText(text);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden title frees its space.
     */
    public void setTitleVisibility(boolean visible) {
        _txtTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
