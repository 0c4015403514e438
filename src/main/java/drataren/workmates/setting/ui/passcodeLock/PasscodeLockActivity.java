/*
 * Settings screen for the passcode lock. It shows PassCodeSettingHelper.model through the switches
 * and the timeout label, and writes timeout and fingerprint changes straight back to it. Turning
 * the lock on or off and changing the passcode are handed to SetPasscodeActivity,
 * ConfirmPasscodeActivity and ChangePasscodeActivity, whose results return through the callback
 * registered in attachedLifeCycle and adjust the switch and menu. A subscription to the settings
 * store decides, by tenant, whether the lock controls or only a description are shown.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import drataren.android.common.infrastructure.lifeCycle.ActivityBase;
import drataren.android.common.infrastructure.lifeCycle.DatabindLifeCycle;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Action3;

public class PasscodeLockActivity extends ActivityBase {
    private View _passcodeLockLayout, _passcodeMenuLayout, _fingerFrintLayout, _lockLayout, _txtChangePasscode;
    private Switch _swtPasscodeLock, _swtAllowFingerprint;
    private TextView _txtLockValue, _txtPasscodeLockDesc;
    private String _setPasscodeSuccessText, _changePasscodeSuccessText, _passcodeLockText;

    @Override
    protected void onCreateContentView(Bundle state) {
        super.onCreateContentView(state);
        setContentView(R.layout.passcode_lock_activity);
        _setPasscodeSuccessText = this.getResources().getString(R.string.set_passcode_success);
        _changePasscodeSuccessText = this.getResources().getString(R.string.change_passcode_success);
        _passcodeLockText = this.getResources().getString(R.string.passcode_lock);
        Toolbar passcodeToolBar = findViewById(R.id.toolbar);
        passcodeToolBar.setTitle(_passcodeLockText);
        setSupportActionBar(passcodeToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        _passcodeLockLayout = findViewById(R.id.passcodeLockLayout);
        _swtPasscodeLock = findViewById(R.id.swtPasscodeLock);
        _passcodeMenuLayout = findViewById(R.id.passcodeMenuLayout);
        _txtPasscodeLockDesc = findViewById(R.id.txtPasscodeLockDesc);
        _swtAllowFingerprint = findViewById(R.id.swtAllowFingerprint);
        _fingerFrintLayout = findViewById(R.id.fingerFrintLayout);
        _lockLayout = findViewById(R.id.lockLayout);
        _txtLockValue = findViewById(R.id.txtLockValue);
        _txtChangePasscode = findViewById(R.id.passcodeLock);


        //check if device use fingerprint
        boolean supportFingerPrint = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (supportFingerPrint) {
            FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
            supportFingerPrint = fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
        }

        _fingerFrintLayout.setVisibility(supportFingerPrint ? View.VISIBLE : View.GONE);

        _swtPasscodeLock.setOnCheckedChangeListener(_onPasscodeLockCheckChangeListener);

        _lockLayout.setOnClickListener(_onLockLayoutClick);

        _swtAllowFingerprint.setOnCheckedChangeListener(_onAllowFingerPrintCheckChangeListener);

        _txtChangePasscode.setOnClickListener(_onChangePasscodeClick);


        // Runs after the listeners are attached, so its setChecked calls reach them; the lock
        // switch listener ignores these because the switch then matches the model.
        _bindData();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[]{
                new DataView<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(false);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel settings) {
                        // Workmate tenants get the lock controls; other tenants see only the
                        // description text.
                        boolean isWorkmateTenant = settings.tenant.isWorkmateTenant();
                        _passcodeLockLayout.setVisibility(isWorkmateTenant ? View.VISIBLE : View.GONE);
                        _txtPasscodeLockDesc.setVisibility(!isWorkmateTenant ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow simply closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private CompoundButton.OnCheckedChangeListener _onPasscodeLockCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Acts only when the switch disagrees with the model: checking it while the lock is
            // off starts passcode setup, and unchecking it while on asks for the passcode.
            // Resetting the switch from the result callback therefore starts nothing as long as
            // the model already matches.
            if (!PassCodeSettingHelper.model.isPasscodeEnable && isChecked)
                SetPasscodeActivity.startActivity(PasscodeLockActivity.this, true);

            if (PassCodeSettingHelper.model.isPasscodeEnable && !isChecked)
                ConfirmPasscodeActivity.startActivity(PasscodeLockActivity.this);
        }
    };

    private View.OnClickListener _onLockLayoutClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the timeout dialog preselected with the current timeout.
            new PasscodeLockDialog(PasscodeLockActivity.this, PassCodeSettingHelper.model.timeout, R.layout.passcode_locktime_dialog)
                    .showForResult()
                    .subscribe(new Action1<Integer>() {
                        @Override
                        public void call(Integer timeout) {
                            // The dialog's Cancel passes null to dismissForResult, so only an
                            // applied choice updates the model, label and preference.
                            if (timeout != null) {
                                PassCodeSettingHelper.model.timeout = timeout;
                                _txtLockValue.setText(_formatTimeoutString(timeout));
                                PassCodeSettingHelper.updateSharePreference(PasscodeLockActivity.this);
                            }
                        }
                    });
        }
    };

    private CompoundButton.OnCheckedChangeListener _onAllowFingerPrintCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle is handed to updateSharePreference right away, including the one fired
            // by _bindData.
            PassCodeSettingHelper.model.allowFingerprint = isChecked;
            PassCodeSettingHelper.updateSharePreference(PasscodeLockActivity.this);
        }
    };

    private View.OnClickListener _onChangePasscodeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChangePasscodeActivity.startActivity(PasscodeLockActivity.this);
        }
    };

    @Override
    protected void attachedLifeCycle(DatabindLifeCycle lifeCycle) {
        super.attachedLifeCycle(lifeCycle);

        lifeCycle.addOnActivityResult(new Action3<Integer, Integer, Intent>() {
            @Override
            public void call(Integer requestCode, Integer resultCode, Intent data) {

                // result of setting a new passcode
                if (requestCode == SetPasscodeActivity.SET_PASSCODE_CODE) {
                    // On success the passcode menu is shown along with a success toast.
                    if (resultCode == RESULT_OK) {
                        _passcodeMenuLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(PasscodeLockActivity.this, _setPasscodeSuccessText, Toast.LENGTH_LONG).show();
                    }

                    // Cancelling setup returns the switch to off.
                    if (resultCode == RESULT_CANCELED)
                        _swtPasscodeLock.setChecked(false);
                }

                // result of confirming the passcode to turn the lock off
                if (requestCode == ConfirmPasscodeActivity.CONFIRM_PASSCODE_CODE) {
                    if (resultCode == RESULT_OK) {
                        // A confirmed turn-off hides the menu and resets the passcode settings
                        // through the helper.
                        _passcodeMenuLayout.setVisibility(View.GONE);
                        PassCodeSettingHelper.resetPassCodeSetting(PasscodeLockActivity.this);
                    }

                    // Cancelling the confirmation puts the switch back on.
                    if (resultCode == RESULT_CANCELED)
                        _swtPasscodeLock.setChecked(true);
                }

                // A cancelled change needs no update here, so only RESULT_OK is handled.
                if (requestCode == ChangePasscodeActivity.CHANGE_PASSCODE_CODE && resultCode == RESULT_OK) {
                    Toast.makeText(PasscodeLockActivity.this, _changePasscodeSuccessText, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void _bindData() {
        // Fills every control from the model; the menu is visible only while the lock is enabled.
        _passcodeMenuLayout.setVisibility(PassCodeSettingHelper.model.isPasscodeEnable ? View.VISIBLE : View.GONE);
        _swtPasscodeLock.setChecked(PassCodeSettingHelper.model.isPasscodeEnable);
        _swtAllowFingerprint.setChecked(PassCodeSettingHelper.model.allowFingerprint);
        _txtLockValue.setText(_formatTimeoutString(PassCodeSettingHelper.model.timeout));
    }

    private String _formatTimeoutString(int time) {
        // Minutes to label: 0 gives "Immediately", 1 gives "After 1 minute", 15 gives "After 15
        // minutes".
        return time == 0 ? "Immediately" :
                time == 1 ? "After 1 minute" : String.format("After %s minutes", time);
    }
}
