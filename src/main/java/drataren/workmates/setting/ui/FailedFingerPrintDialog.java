/*
 * Shows a title-less, full-width notice on a transparent background saying that fingerprint unlock
 * failed, which the user closes with its Yes label.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import drataren.workmates.R;

public class FailedFingerPrintDialog extends Dialog {
    private TextView _txtYes;

    public FailedFingerPrintDialog(final Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.failedfingerprint_dialog);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _txtYes = findViewById(R.id.txtYes);
        _txtYes.setOnClickListener(_onYesListener);
        // Touching outside does not close it, so tapping Yes is the way out.
        this.setCanceledOnTouchOutside(false);
    }

    //region Event

    private View.OnClickListener _onYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // hide() keeps the dialog object instead of dismissing it, so dismiss listeners do not
            // run here.
            hide();
        }
    };

    //endregion
}
