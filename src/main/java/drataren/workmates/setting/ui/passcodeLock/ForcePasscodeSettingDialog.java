/*
 * Shows a blocking dialog that asks the user to set a passcode: back presses and outside touches
 * do not close it, and its one button opens SetPasscodeActivity with false and a slide-up
 * transition, then dismisses the dialog.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.R;

public class ForcePasscodeSettingDialog extends DialogBase {
    private String _setPasscodeText;
    private String _forceSetPasscodeText;
    private Activity _context;

    public ForcePasscodeSettingDialog(Activity context) {
        // Passes the dialog layout as the second argument of the two-argument constructor before
        // its views are looked up.
        this(context, R.layout.passcode_setting_dialog);
        _context = context;
        _setPasscodeText = context.getResources().getString(R.string.set_passcode);

        _forceSetPasscodeText = context.getResources().getString(R.string.force_passcode_message);

        TextView txtPasscodeOkay = findViewById(R.id.txtPasscodeOkay);
        txtPasscodeOkay.setText(_setPasscodeText);
        txtPasscodeOkay.setOnClickListener(_onClick);
        ((TextView) findViewById(R.id.txtPasscodeDialogMsg)).setText(_forceSetPasscodeText);

        setCanceledOnTouchOutside(false);
    }

    public ForcePasscodeSettingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    /**
     * Left empty so the back key cannot close the dialog.
     */
    @Override
    public void onBackPressed() {
    }

    private View.OnClickListener _onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SetPasscodeActivity.startActivity(_context, false);
            _context.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
            // Dismissed only after the next activity has been started.
            ForcePasscodeSettingDialog.this.dismiss();
        }
    };
}
