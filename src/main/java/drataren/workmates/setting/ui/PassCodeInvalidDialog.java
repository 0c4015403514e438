/*
 * Shows a title-less passcode-invalid dialog that spans the screen width, has a transparent window
 * background, and stays open on outside touches. Its "yes" text hides it again.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import drataren.workmates.R;

public class PassCodeInvalidDialog extends Dialog {
    private TextView _txtYes;

    private View.OnClickListener _onYesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // hide() keeps the dialog created, so the same instance can be shown again with
            // show().
            hide();
        }
    };

    public PassCodeInvalidDialog(Context context) {
        super(context);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.passcode_invalid_dialog);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        _txtYes = (TextView) findViewById(R.id.txtYes);
        _txtYes.setOnClickListener(_onYesListener);

        // Outside touches do not close it; the "yes" text closes it.
        setCanceledOnTouchOutside(false);
    }

}
