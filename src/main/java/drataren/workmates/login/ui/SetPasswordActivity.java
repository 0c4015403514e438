/*
 * Shows the email passed under KEY_EMAIL and announces at once that a verification was sent to it.
 * The resend button shows a progress indicator, and the back link finishes the screen.
 * _showMessageTask is the completion handler for a resend result: it hides the progress indicator
 * and, on HTTP 204, announces that the verification was resent.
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
import drataren.workmates.shared.infrastructure.dataStructure.HttpResult;
import drataren.workmates.shared.infrastructure.task.Task;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

	TextView txtCompanyEmail;

	RoundButton btnResendVerification;

	public static final String KEY_EMAIL = "email";

	public static void startActivity(Activity activity, String email) {
		Intent intent = new Intent(activity, SetPasswordActivity.class);
		intent.putExtra(KEY_EMAIL, email);
		activity.startActivity(intent);
	}

	TextView txtCancel;

	private LinearLayout _parentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_set_password);
		// _init has to run first, because txtCompanyEmail is only assigned there and is used on
		// the next lines.
		_init();

		String email = getIntent().getStringExtra(KEY_EMAIL);
		txtCompanyEmail.setText(email);

		// This runs in onCreate, so it appears on every creation of the activity, including
		// recreation after a configuration change.
		SnackBarMessage.show("Verification sent to " + txtCompanyEmail.getText().toString(), SnackBarMessage.MessageType.Notification);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.btnReSendVerification: {
				String email = txtCompanyEmail.getText().toString().trim();
				UIHelper.showProgress(this, null, "Sending Instructions.");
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
		btnResendVerification = findViewById(R.id.btnReSendVerification);

		txtCancel.setOnClickListener(this);
		btnResendVerification.setOnClickListener(this);
		// The parent layout is looked up by the container ID, unlike the other screen, which uses
		// its own root ID.
		_parentLayout = findViewById(R.id.container);
	}

	/**
	 * execute hides the progress indicator before checking the result, so the indicator closes for
	 * any response code. Only 204 (HTTP No Content) produces the resent message; every other code
	 * ends silently.
	 */
	private Task<HttpResult, Void> _showMessageTask = new Task<HttpResult, Void>(
		false) {
		@Override
		protected Void execute(HttpResult data) {
			UIHelper.hideProgress();
			if (data.responseCode == 204) {
				SnackBarMessage.show("Verification resent to " + txtCompanyEmail.getText().toString(), SnackBarMessage.MessageType.Notification);
			}
			return null;
		}
	};
}
