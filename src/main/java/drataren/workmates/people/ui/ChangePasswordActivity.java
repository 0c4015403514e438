/*
 * Screen for changing the signed-in user's password. One text watcher on all three fields
 * refreshes the password rule display from the new password and enables Save only while the form
 * is valid. Saving rechecks the form, shows a progress dialog and sends the old and new password.
 * On success the activity finishes with RESULT_OK; otherwise a toast explains the failure and the
 * screen stays open.
 */
package drataren.workmates.people.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.ui.PasswordValidation;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

/**
 * Changes the signed-in user's password: the current one, then a valid new one typed twice. Ends
 * with RESULT_OK once the server accepted it.
 */
public class ChangePasswordActivity extends ProcessActivity {
    private EditText _editOldPassword;
    private EditText _editPassword;
    private EditText _editReEnterPassword;
    private PasswordValidation _passwordValidation;
    private Button _btnSave;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.change_password_activity);

        _editOldPassword = findViewById(R.id.editOldPassword);
        _editPassword = findViewById(R.id.editPassword);
        _editReEnterPassword = findViewById(R.id.editReEnterPassword);
        _passwordValidation = findViewById(R.id.passwordValidation);
        _btnSave = findViewById(R.id.btnSave);

        // The same watcher is attached to all three fields, so editing any of them, including the
        // old password or the repeat, re-validates the whole form.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The rules are refreshed from the new password first, so the isValid() check
                // inside _isFormValid runs after the current text has been passed in.
                _passwordValidation.updateValidation(_editPassword.getText().toString());
                _btnSave.setEnabled(_isFormValid());
            }
        };
        _editOldPassword.addTextChangedListener(watcher);
        _editPassword.addTextChangedListener(watcher);
        _editReEnterPassword.addTextChangedListener(watcher);

        _btnSave.setOnClickListener(v -> _changePassword());
    }

    /**
     * Valid means a non-empty old password, a new password that passes the rule check, and an
     * exact, case-sensitive match with the repeat. The old password is not trimmed, so a single
     * space counts as filled.
     */
    private boolean _isFormValid() {
        String password = _editPassword.getText().toString();
        return !StringHelper.isEmpty(_editOldPassword.getText().toString())
                && _passwordValidation.isValid()
                && password.equals(_editReEnterPassword.getText().toString());
    }

    private void _changePassword() {
        // The form is rechecked here because the button state is refreshed only by the text
        // watcher.
        if (!_isFormValid()) return;

        UIHelper.showProgress(this, null, "Sending request");
        AccountHelper.createObsToChangePassword(_editOldPassword.getText().toString(), _editPassword.getText().toString())
                .subscribe(result -> {
                    UIHelper.hideProgress();
                    // Only HTTP_SUCCESS counts as success. FORBIDDEN_USER is reported as a wrong
                    // current password, and any other result is turned into text by
                    // getSignUpMessage.
                    if (AccountHelper.HTTP_SUCCESS.equals(result)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(this, AccountHelper.FORBIDDEN_USER.equals(result)
                                ? "The current password is not correct."
                                : AccountHelper.getSignUpMessage(this, result), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
                    // A failed request hides the progress dialog, as success does, and shows the
                    // generic unknown-error text.
                    UIHelper.hideProgress();
                    Toast.makeText(this, getString(R.string.signup_unknown), Toast.LENGTH_LONG).show();
                });
    }
}
