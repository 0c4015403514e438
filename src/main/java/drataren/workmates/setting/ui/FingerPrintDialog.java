/*
 * Hosts the fingerprint scan in a dialog that cannot be cancelled and records how the scan ended,
 * for whoever listens to its dismissal. A FingerprintUiHelper drives the sensor, icon and status
 * text and reports back through the Callback methods, which set the authenticated, maximum-failed
 * and error flags and close the dialog. Callers set the crypto object and stage before show(),
 * because onStart starts listening with that crypto object, and they read the flags once the
 * dialog is dismissed.
 */
package drataren.workmates.setting.ui;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.setting.business.FingerprintUiHelper;

public class FingerPrintDialog extends Dialog implements TextView.OnEditorActionListener, FingerprintUiHelper.Callback {

    // Views
    private View mFingerprintContent;
    private Button mCancelButton;

    // Fingerprint authentication
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Defaults to FINGERPRINT; the constructor applies it through updateStage before any setStage
     * call, so a stage set later shows only when goToBackup refreshes the view.
     */
    private Stage mStage = Stage.FINGERPRINT;
    private boolean isAuthenticate = false;
    private boolean isMaximumFailed = false;
    /**
     * Public and set by onError; the caller reads it directly alongside isMaxFailed.
     */
    public boolean isError = false;

    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
    }

    /**
     * Sets the crypto object to be passed in when authenticating with fingerprint.
     */
    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    /**
     * Sets the stage that this dialog is showing.
     */
    public void setStage(Stage stage) {
        mStage = stage;
    }

    public FingerPrintDialog(final Context context) {
        super(context);
        // Back presses and outside touches cannot close it; only the cancel button or a helper
        // callback does.
        this.setCancelable(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finger_print_dialog_container);
        this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mCancelButton = findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sensor is stopped before closing; a cancel leaves every flag false.
                        mFingerprintUiHelper.stopListening();
                        closeDialog();
                    }
                });

        mFingerprintContent = findViewById(R.id.fingerprint_container);
        // The fingerprint manager comes from the current activity through ApplicationState, and
        // this dialog is passed in as the callback receiver.
        mFingerprintUiHelper = new FingerprintUiHelper(
                ApplicationState.getCurrentActivity().getSystemService(FingerprintManager.class),
                (ImageView) findViewById(R.id.fingerprint_icon),
                (TextView) findViewById(R.id.fingerprint_status), this);

        updateStage();

        // If fingerprint authentication is not available, stop listening right away.
        if (!mFingerprintUiHelper.isFingerprintAuthAvailable()) {
            goToBackup();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listening starts each time the dialog is shown, using whatever crypto object was set
        // before show().
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns false so editor actions are never consumed.
        return false;
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintUiHelper. Mark as authenticated and close the dialog.
        isAuthenticate = true;
        // The flag is set before closing so a dismiss listener sees it as true.
        closeDialog();
    }

    @Override
    public void onError() {
        goToBackup();
        closeDialog();
        isError = true;
    }

    @Override
    public void setMaximumFailed() {
        // Only records that the limit was reached; it does not close the dialog.
        isMaximumFailed = true;
    }

    public boolean isAuthenticate() {
        return isAuthenticate;
    }

    public boolean isMaxFailed() {
        return isMaximumFailed;
    }

    /**
     * Refreshes the stage view and stops listening for fingerprints.
     */
    private void goToBackup() {
        updateStage();
        mFingerprintUiHelper.stopListening();
    }

    private void updateStage() {
        // FINGERPRINT shows the scanning content; NEW_FINGERPRINT_ENROLLED hides it and then falls
        // into the empty default case.
        switch (mStage) {
            case FINGERPRINT:
                mFingerprintContent.setVisibility(View.VISIBLE);
                break;
            case NEW_FINGERPRINT_ENROLLED:
                // Intentional fall through
                mFingerprintContent.setVisibility(View.GONE);
            default:
                break;
        }
    }

    private void closeDialog() {
        // Any throwable from dismiss is printed and swallowed, so closing never throws to the
        // callback or the button.
        try {
            this.dismiss();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }
}
