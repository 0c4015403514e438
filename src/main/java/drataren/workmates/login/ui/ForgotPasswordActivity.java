/*
 * Shows a screen with an email address and a title, both passed in by the caller as intent extras.
 * The screen also has a resend button that shows a progress indicator and a back link that closes
 * it. startActivity stores both values under KEY_EMAIL and KEY_ACTION, and onCreate reads them
 * back after _init has bound the views. On the first onResume a notification naming the displayed
 * email appears once, guarded by a per-instance flag.
 */
package drataren.workmates.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import drataren.workmates.R;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {
	TextView txtCompanyEmail;

	RoundButton btnResendVerification;

	TextView txtTitle;

	/**
	 * startActivity and onCreate both use these keys, so the extras written by one are found by
	 * the other.
	 */
	public static final String KEY_EMAIL = "email";
	public static final String KEY_ACTION = "action";

	public static void startActivity(Activity activity, String email, String action) {
		Intent intent = new Intent(activity, ForgotPasswordActivity.class);
		intent.putExtra(KEY_EMAIL, email);
		intent.putExtra(KEY_ACTION, action);
		activity.startActivity(intent);
	}

	TextView txtCancel;

	LinearLayout _parentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		_parentLayout = findViewById(R.id.activity_email_verification);
		// _init must run before the setText calls below, because it is what assigns
		// txtCompanyEmail and txtTitle.
		_init();

		String email = getIntent().getStringExtra(KEY_EMAIL);
		String action = getIntent().getStringExtra(KEY_ACTION);
		txtCompanyEmail.setText(email);
		txtTitle.setText(action);
	}

	/**
	 * The flag is not saved in the Bundle, so a recreated activity starts with false and shows the
	 * notification again. Returning to the same instance from another screen does not show it
	 * again.
	 */
	private boolean _isSuccesMessageShown;

	@Override
	protected void onResume() {
		super.onResume();

		if (!_isSuccesMessageShown) {
			// The text is read from the view rather than the extra; onCreate has already filled
			// the view because it runs before onResume.
			SnackBarMessage.show("Verification sent to " + txtCompanyEmail.getText().toString(), SnackBarMessage.MessageType.Notification);
			_isSuccesMessageShown = true;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only these two view IDs are handled; clicks from any other view fall through and do
		// nothing.
		switch (id) {
			case R.id.btnReSendVerification: {
				_sendRequest();
				break;
			}

			case R.id.txtBackReVerify: {
				finish();
				break;
			}
		}
	}

	private void _init() {
		txtCancel = findViewById(R.id.txtBackReVerify);
		txtCompanyEmail = findViewById(R.id.tvCompanyReVerifyEmail);
		txtTitle = findViewById(R.id.textView3);
		btnResendVerification = findViewById(R.id.btnReSendVerification);

		txtCancel.setOnClickListener(this);
		btnResendVerification.setOnClickListener(this);
	}

	private void _sendRequest() {
		UIHelper.showProgress(this, null, "Sending instructions.");
	}
}
