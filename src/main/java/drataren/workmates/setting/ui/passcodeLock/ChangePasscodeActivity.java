/*
 * Walks the user through changing the app passcode in three steps on one text field: enter the
 * current passcode, enter a new one, then confirm it. A text watcher copies the field into the
 * string for the current stage, and the editor action listener moves to the next stage once at
 * least four characters are typed. The current passcode is checked against
 * PassCodeSettingHelper.model, whose remaining attempt count drops on each miss and forces a
 * logout at zero. On a matching confirmation the new passcode goes into the model and the activity
 * finishes with RESULT_OK.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputLayout;

import drataren.workmates.R;
import drataren.workmates.account.business.FCMService;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.activity.ProcessActivity;

public class ChangePasscodeActivity extends ProcessActivity {
    /**
     * Request code that PasscodeLockActivity checks in its result callback before showing the
     * change success message.
     */
    public final static int CHANGE_PASSCODE_CODE = 3333;
    private Stage _stage = Stage.StageOne;
    /**
     * Latest field text typed during stage one, two and three, kept by the text watcher.
     */
    private String _passcode, _newPasscode, _confirmedPasscode;
    private EditText _txtPasscodNumber;
    private TextView _lblPasscode, _txtCancel, _lbTitlePasscode;
    private TextInputLayout _passcodeWrapper;


    private String _enterCurrentPasscodeText, _enterPasscodeText, _confirmPasscodeText, _passcodeNotMatchText, _wrongPasscodeText,
    _attemptText, _attemptsText, _changePasscodeText, _passcodeInvalidText;

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);
        setContentView(R.layout.set_passcode_activity);

        _enterCurrentPasscodeText = this.getResources().getString(R.string.enter_current_passcode);

        _enterPasscodeText = this.getResources().getString(R.string.enter_new_passcode);

        _confirmPasscodeText = this.getResources().getString(R.string.confirm_new_passcode);

        _passcodeNotMatchText = this.getResources().getString(R.string.passcode_not_match);

        _wrongPasscodeText = this.getResources().getString(R.string.wrong_passcode);

        _attemptText = this.getResources().getString(R.string.attempt);
        _attemptsText = this.getResources().getString(R.string.attempts);

        _changePasscodeText = this.getResources().getString(R.string.change_passcode);

        _passcodeInvalidText = this.getResources().getString(R.string.passcode_invalid);

        _lbTitlePasscode = findViewById(R.id.lbTitlePasscode);
        _lbTitlePasscode.setText(_changePasscodeText);

        _lblPasscode = findViewById(R.id.lbSetPasscode);
        _lblPasscode.setText(_enterCurrentPasscodeText);

        _passcodeWrapper = findViewById(R.id.passcodeWrapper);

        _txtPasscodNumber = findViewById(R.id.txtPasscodNumber);
        _txtPasscodNumber.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        _txtCancel = findViewById(R.id.txtSetPasscodeCancel);

        _txtPasscodNumber.addTextChangedListener(_onPasscodeChangedListener);
        _txtPasscodNumber.setOnEditorActionListener(_onEditorActionListener);

        _txtCancel.setOnClickListener(_onCancelClick);

    }

    private TextWatcher _onPasscodeChangedListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the current stage's string is overwritten, so the new passcode from stage two
            // survives while stage three is typed; clearing the field also lands here and blanks
            // the current stage's string.
            _passcode = _stage == Stage.StageOne ? s.toString() : _passcode;
            _newPasscode = _stage == Stage.StageTwo ? s.toString() : _newPasscode;
            _confirmedPasscode = _stage == Stage.StageThree ? s.toString() : _confirmedPasscode;
        }
    };

    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                // Fewer than four characters shows a toast and returns true, so the action is
                // consumed and the stage stays; it also means the watcher has already filled the
                // current stage's string before any comparison.
                if (_txtPasscodNumber.length() < 4) {
                    Toast.makeText(ChangePasscodeActivity.this, _passcodeInvalidText, Toast.LENGTH_LONG).show();
                    return true;
                }

                switch (_stage) {
                    case StageOne:
                        _validateCurrentPasscode();
                        break;
                    case StageTwo:
                        _processEnterNewPasscode();
                        break;
                    case StageThree:
                        // True on a mismatch keeps the action consumed; false follows a successful
                        // change.
                        return _processConfirmPasscode();
                }
            }
            return false;
        }
    };

    private void _validateCurrentPasscode() {
        if (!_passcode.equals(PassCodeSettingHelper.model.passcode)) {
            _handleWrongPasscode();
            return;
        }

        _passcodeWrapper.setError(null);
        // A correct entry restores the attempt count to three.
        PassCodeSettingHelper.model.attemptRemaining = 3;
        PassCodeSettingHelper.updateSharePreference(this);
        // The stage changes before _updateUI clears the field, so the clearing blanks _newPasscode
        // and not the verified _passcode.
        _stage = Stage.StageTwo;
        _updateUI(_enterPasscodeText, EditorInfo.IME_ACTION_NEXT, null);
    }

    private void _processEnterNewPasscode() {
        // Switching to StageThree first means the clearing resets _confirmedPasscode and leaves
        // _newPasscode intact.
        _stage = Stage.StageThree;
        _updateUI(_confirmPasscodeText, EditorInfo.IME_ACTION_DONE, null);
    }

    private boolean _processConfirmPasscode() {
        // Both values are trimmed before comparing, so "1234 " matches "1234"; the untrimmed
        // _newPasscode is what gets stored.
        if (!_newPasscode.trim().equals(_confirmedPasscode.trim())) {
            // A mismatch returns to stage two with the error shown under the field; the current
            // passcode is not asked for again.
            _stage = Stage.StageTwo;
            _updateUI(_enterPasscodeText, EditorInfo.IME_ACTION_NEXT, _passcodeNotMatchText);
            return true;
        }

        new AnalyticAction(AnalyticType.Settings, LocalizeUtil.localize.changePassCode()).start();

        //if match
        //update passcode in setting
        PassCodeSettingHelper.model.passcode = _newPasscode;
        PassCodeSettingHelper.updateSharePreference(this);
        // The cancel path finishes without setting a result, so only this path reports success to
        // the caller.
        setResult(RESULT_OK);
        finish();
        this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        return false;
    }

    private void _handleWrongPasscode() {
        //decrease attempt remaining
        PassCodeSettingHelper.model.attemptRemaining--;
        // The decremented count goes to updateSharePreference before the limit check, so this also
        // happens on the logout path.
        PassCodeSettingHelper.updateSharePreference(this);

        //reset for retry
        _txtPasscodNumber.setText("");

        //check if user reach limit attempt
        if (PassCodeSettingHelper.model.attemptRemaining <= 0) {
            IntroductionActivity.forceLogout = true;
            FCMService.clearNotifications(this);
            AuthenticationStore.processLogOut();
        } else {
            // Fills the wrong passcode template with the count and a singular or plural word: 2
            // remaining gives "2 " plus the plural text, 1 remaining gives "1 " plus the singular
            // text.
            _passcodeWrapper.setError(String.format(_wrongPasscodeText, PassCodeSettingHelper.model.attemptRemaining + " " +
                    (PassCodeSettingHelper.model.attemptRemaining > 1 ? _attemptsText : _attemptText)));
        }
    }

    /**
     * Sets the keyboard action, prompt and error (null clears it) and empties the field; emptying
     * triggers the text watcher, so callers set _stage first.
     */
    private void _updateUI(String message, int imeAction, String error) {
        _txtPasscodNumber.setImeOptions(imeAction);
        _lblPasscode.setText(message);
        _txtPasscodNumber.setText("");
        _passcodeWrapper.setError(error);
    }

    private View.OnClickListener _onCancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ChangePasscodeActivity.this.finish();
            ChangePasscodeActivity.this.overridePendingTransition(R.anim.activity_stay, R.anim.activity_slide_down);
        }
    };

    /**
     * Starts for result with CHANGE_PASSCODE_CODE; the slide-up pairs with the slide-down used on
     * finish and cancel.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ChangePasscodeActivity.class);
        activity.startActivityForResult(intent, CHANGE_PASSCODE_CODE);
        activity.overridePendingTransition(R.anim.activity_slide_up, R.anim.activity_stay);
    }

    /**
     * Order of steps: verify the current passcode, enter the new one, confirm it.
     */
    private enum Stage {StageOne, StageTwo, StageThree}
}
