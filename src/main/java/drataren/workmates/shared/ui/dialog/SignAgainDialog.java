/*
 * Shows a dialog with no title bar and a transparent background, stretched to the full width, with
 * a single yes button that hides it. Touches outside the dialog do not close it.
 */
package drataren.workmates.shared.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

/**
 * Message dialog
 *
 */
public class SignAgainDialog extends Dialog {
    //region fields
    private TextView _txtYes;
    //endregion

    //region constructor
    public SignAgainDialog(Context context) {

        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.signagain_dialog);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        _txtYes = (TextView)this.findViewById(R.id.txtYes);
        // The listener field is set by its initializer, which runs before this constructor body,
        // so it is not null here.
        _txtYes.setOnClickListener(_onYesListener);

        this.setCanceledOnTouchOutside(false);
    }
    //endregion

    //region listeners
    private View.OnClickListener _onYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide keeps the dialog object alive, so the same instance can be shown again.
            SignAgainDialog.this.hide();
        }
    };
    //endregion
}
