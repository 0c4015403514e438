/*
 * Checks a typed pass code against the one in PassCodeSettingHelper.model when the keyboard's done
 * or next action fires. A match resets the remaining attempts to 3, saves them and returns
 * RESULT_OK. A mismatch decrements and saves the count, clears the field and shows how many tries
 * remain; at zero it clears notifications and logs out. Cancel returns RESULT_CANCELED, and both
 * ways out slide the screen down.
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
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;

/**
 * Asks for the current pass code before the app lock is turned off; RESULT_OK under
 * CONFIRM_PASSCODE_CODE when it matches. Too many wrong tries sign the user out.
 */
public class ConfirmPasscodeActivity extends ProcessActivity {
    /**
     * Request code under which startActivity launches this screen, so the caller's
     * onActivityResult can tell this result apart.
     */
    public final static int CONFIRM_PASSCODE_CODE = 2222;

    private EditText _txtPasscode;
    private TextInputLayout _passcodeWrapper;

    public static void startActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ConfirmPasscodeActivity.class), CONFIRM_PASSCODE_CODE);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);
        setContentView(R.layout.set_passcode_activity);

        ((TextView) findViewById(R.id.lbTitlePasscode)).setText(R.string.set_passcode);
        ((TextView) findViewById(R.id.lbSetPasscode)).setText(R.string.enter_current_passcode);
        _passcodeWrapper = findViewById(R.id.passcodeWrapper);
        _txtPasscode = findViewById(R.id.txtPasscodNumber);
        _txtPasscode.setImeOptions(EditorInfo.IME_ACTION_DONE);

        _txtPasscode.setOnEditorActionListener((v, actionId, event) -> {
            // Other IME actions return false so the editor's default handling applies.
            if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_NEXT)
                return false;

            String passcode = _txtPasscode.getText().toString().trim();
            // Codes shorter than 4 characters after trimming are rejected with a toast and cost no
            // attempt.
            if (passcode.length() < 4) {
                Toast.makeText(this, R.string.passcode_invalid, Toast.LENGTH_LONG).show();
            } else if (StringHelper.equals(passcode, PassCodeSettingHelper.model.passcode)) {
                // A correct entry restores the full 3 attempts and saves that before the result is
                // returned.
                PassCodeSettingHelper.model.attemptRemaining = 3;
                PassCodeSettingHelper.updateSharePreference(this);
                setResult(RESULT_OK);
                _close();
            } else {
                _handleWrongPasscode();
            }
            return true;
        });

        findViewById(R.id.txtSetPasscodeCancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            _close();
        });
    }

    private void _handleWrongPasscode() {
        // The decrement is saved at once through updateSharePreference, before the outcome is
        // shown.
        PassCodeSettingHelper.model.attemptRemaining--;
        PassCodeSettingHelper.updateSharePreference(this);
        _txtPasscode.setText("");

        // Starting from 3, the first wrong entry leaves 2 and shows "2" with the plural word. The
        // second leaves 1 with the singular word. The third reaches 0 and logs out.
        int remaining = PassCodeSettingHelper.model.attemptRemaining;
        // Using <= 0 also covers a count that was already at or below zero when this screen
        // opened.
        if (remaining <= 0) {
            FCMService.clearNotifications(this);
            AuthenticationStore.processLogOut();
        } else {
            _passcodeWrapper.setError(String.format(getString(R.string.wrong_passcode),
                    remaining + " " + getString(remaining > 1 ? R.string.attempts : R.string.attempt)));
        }
    }

    private void _close() {
        finish();
        overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
    }
}
