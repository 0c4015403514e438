/*
 * Collects a new pass code in two steps on one field. The first entry of at least 4 characters is
 * held in _newPasscode, and the prompt switches to confirmation; the second entry must match it. A
 * match stores the code in PassCodeSettingHelper.model, enables the lock, sets the remaining
 * attempts to 3, saves and returns RESULT_OK. A mismatch drops the held code and restarts with an
 * error, and cancel returns RESULT_CANCELED.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;

/**
 * Turns the app lock on: enter a new pass code, then the same again. The result goes back under
 * SET_PASSCODE_CODE when started for a result.
 */
public class SetPasscodeActivity extends ProcessActivity {
    public final static int SET_PASSCODE_CODE = 1111;

    private EditText _txtPasscode;
    private TextView _lblPasscode;
    private TextInputLayout _passcodeWrapper;
    /**
     * Null while waiting for the first entry; it holds that entry during the confirmation step.
     */
    private String _newPasscode;

    public static void startActivity(Activity activity, boolean isForResult) {
        Intent intent = new Intent(activity, SetPasscodeActivity.class);
        // When not started for a result the caller gets no onActivityResult, but a matching code
        // is still saved to the model.
        if (isForResult)
            activity.startActivityForResult(intent, SET_PASSCODE_CODE);
        else
            activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);
        setContentView(R.layout.set_passcode_activity);

        ((TextView) findViewById(R.id.lbTitlePasscode)).setText(R.string.set_passcode);
        _lblPasscode = findViewById(R.id.lbSetPasscode);
        _lblPasscode.setText(R.string.enter_new_passcode);
        _passcodeWrapper = findViewById(R.id.passcodeWrapper);
        _txtPasscode = findViewById(R.id.txtPasscodNumber);
        // NEXT belongs to the first step; _showStep switches it to DONE for the confirmation and
        // back to NEXT on a restart.
        _txtPasscode.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        _txtPasscode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT)
                return false;

            String passcode = _txtPasscode.getText().toString().trim();
            // A short entry is rejected at either step and leaves the current step unchanged.
            if (passcode.length() < 4) {
                Toast.makeText(this, R.string.passcode_invalid, Toast.LENGTH_LONG).show();
                return true;
            }

            if (_newPasscode == null) {
                _newPasscode = passcode;
                _showStep(R.string.confirm_new_passcode, EditorInfo.IME_ACTION_DONE, null);
            } else if (!_newPasscode.equals(passcode)) {
                // Clearing the held code sends the next entry back to step one. For example, 1234
                // then 1243 restarts with the mismatch error.
                _newPasscode = null;
                _showStep(R.string.enter_new_passcode, EditorInfo.IME_ACTION_NEXT, getString(R.string.passcode_not_match));
            } else {
                PassCodeSettingHelper.model.passcode = passcode;
                PassCodeSettingHelper.model.isPasscodeEnable = true;
                // A newly set code starts with the 3 attempts that ConfirmPasscodeActivity counts
                // down.
                PassCodeSettingHelper.model.attemptRemaining = 3;
                PassCodeSettingHelper.updateSharePreference(this);
                setResult(RESULT_OK);
                _close();
            }
            return true;
        });

        findViewById(R.id.txtSetPasscodeCancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            _close();
        });
    }

    private void _showStep(int messageId, int imeAction, String error) {
        // One place for both steps to change the IME action and prompt, empty the field, and set
        // the error or clear it when error is null.
        _txtPasscode.setImeOptions(imeAction);
        _lblPasscode.setText(messageId);
        _txtPasscode.setText("");
        _passcodeWrapper.setError(error);
    }

    private void _close() {
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
    }
}
