/*
 * Runs one fingerprint authentication at a time through the platform's FingerprintManager.
 * startListening checks for hardware and enrolled prints, then calls authenticate with a fresh
 * CancellationSignal, and the platform answers through the four on-methods. Each answer writes its
 * text to the status view. Success, errors and lockout are passed on to Callback. stopListening
 * cancels the pending request and sets _selfCancelled, so the error reported for that cancel is
 * neither shown nor passed on.
 */
package drataren.workmates.setting.business;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Listens for a fingerprint through the platform's FingerprintManager and reports to the unlock
 * dialog, showing the progress in its status text.
 */
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {
    private final FingerprintManager _fingerprintManager;
    private final TextView _errorTextView;
    private final Callback _callback;
    private CancellationSignal _cancellationSignal;
    private boolean _selfCancelled;

    public FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
        _fingerprintManager = fingerprintManager;
        _errorTextView = errorTextView;
        _callback = callback;
    }

    public boolean isFingerprintAuthAvailable() {
        try {
            // A SecurityException, such as one thrown when the fingerprint permission is missing,
            // counts as unavailable.
            return _fingerprintManager != null && _fingerprintManager.isHardwareDetected() && _fingerprintManager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            return false;
        }
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        // When fingerprint is unavailable, nothing starts and no callback fires, so the caller
        // hears nothing.
        if (!isFingerprintAuthAvailable())
            return;

        _cancellationSignal = new CancellationSignal();
        _selfCancelled = false;
        _fingerprintManager.authenticate(cryptoObject, _cancellationSignal, 0, this, null);
    }

    public void stopListening() {
        if (_cancellationSignal != null) {
            _selfCancelled = true;
            _cancellationSignal.cancel();
            // Clearing the signal makes a second stopListening call do nothing.
            _cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (_selfCancelled)
            return;

        _showStatus(errString);
        // Both lockout codes set the maximum-failed flag before onError, so the flag is already
        // set when the error is handled.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT)
            _callback.setMaximumFailed();
        _callback.onError();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        _showStatus(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        // A rejected print is not an error: listening goes on and Callback is not told.
        _showStatus("Fingerprint not recognized. Try again.");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        _showStatus("Fingerprint recognized");
        _callback.onAuthenticated();
    }

    private void _showStatus(CharSequence text) {
        // The status view may be null, and the text is then dropped.
        if (_errorTextView != null)
            _errorTextView.setText(text);
    }

    public interface Callback {
        void onAuthenticated();

        void onError();

        void setMaximumFailed();
    }
}
