/*
 * Dialog with radio buttons for the lock timeout in minutes. It preselects the value it is given,
 * tracks the tag of whichever button the user checks, and hands the result to dismissForResult:
 * the chosen minutes on Apply, null on Cancel.
 */
package drataren.workmates.setting.ui.passcodeLock;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogForResult;
import drataren.workmates.R;

public class PasscodeLockDialog extends DialogForResult<Integer> {
    private int _selectedTimeout;
    private RadioGroup _radioGroup;

    public PasscodeLockDialog(Context context, int timeout, int theme) {
        // A theme of -1 falls back to the lock time layout; any other value is passed through
        // unchanged.
        this(context, theme == -1 ? R.layout.passcode_locktime_dialog : theme);
        _radioGroup = findViewById(R.id.radio_grp_timeout);
        TextView txtLockSettingCancel = findViewById(R.id.txtLockSettingCancel);
        TextView txtLockSettingApply = findViewById(R.id.txtLockSettingApply);

        // Preselecting before the listener is attached means the initial check skips tag parsing;
        // _selectedTimeout is set directly instead.
        _setTimeoutSelected(timeout);

        _radioGroup.setOnCheckedChangeListener(_onCheckedChangeListener);
        txtLockSettingCancel.setOnClickListener(_onCancelClickListener);
        txtLockSettingApply.setOnClickListener(_onApplyClickListener);
    }

    public PasscodeLockDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }

    private void _setTimeoutSelected(int timeout) {
        _selectedTimeout = timeout;

        // Only 0, 1, 5, 15 and 30 have buttons; any other value checks none, but _selectedTimeout
        // keeps it, so Apply without a new choice returns it unchanged.
        switch (timeout) {
            case 30:
                _radioGroup.check(R.id.rd30Minutes);
                break;
            case 15:
                _radioGroup.check(R.id.rd15Minutes);
                break;
            case 5:
                _radioGroup.check(R.id.rd5Minutes);
                break;
            case 1:
                _radioGroup.check(R.id.rd1Minute);
                break;
            case 0:
                _radioGroup.check(R.id.rdImmediately);
                break;
            default:
                break;
        }
    }

    private RadioGroup.OnCheckedChangeListener _onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            RadioButton radioButton = findViewById(checkedId);
            // Each radio button's tag must be a String of decimal digits: a non-numeric tag makes
            // parseInt throw NumberFormatException, and a non-String tag fails the cast.
            _selectedTimeout = Integer.parseInt((String) radioButton.getTag());
        }
    };

    private View.OnClickListener _onCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissForResult(null);
        }
    };

    private View.OnClickListener _onApplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissForResult(_selectedTimeout);
        }
    };
}
