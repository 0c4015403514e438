/*
 * Locks the app behind a passcode screen that the user unlocks by typing the stored passcode or by
 * a fingerprint check. On create, the activity checks the fingerprint hardware, the lock screen
 * and the Android keystore, and generates two AES keys. When fingerprint use is enabled in the
 * shared passcode model, it opens the fingerprint dialog at once. Typed codes are compared with
 * PassCodeSettingHelper's model: a match clears the timeout and failure flags, saves them and
 * closes the screen, while a third wrong entry sets the failure flag and logs out. Both unlock
 * paths finish the activity and start LastLoginAction.
 */
package drataren.workmates.setting.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.R;
import drataren.workmates.account.action.LastLoginAction;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.setting.business.PassCodeSettingHelper;
import drataren.workmates.setting.models.PasscodeSettingModel;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.activity.ProcessActivity;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

public class EnterPassCodeActivity extends ProcessActivity {
    /**
     * Static flag set while the content view exists and cleared in onDestroyView, so other code
     * can tell whether the lock screen is currently up.
     */
    public static boolean isActive = false;
    /**
     * Alias of the key that is created with invalidation on new fingerprint enrollment; it is the
     * key the fingerprint button uses.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * Alias of a second key created without enrollment invalidation; in this class it is only
     * generated, never loaded.
     */
    private static final String KEY_NAME_NOT_INVALIDATED = "key_not_invalidated";
    /**
     * Filled by _checkFingerprint; createKey and initCipher load it before use, so they must run
     * after that check.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    private TextView _txtLogOut;
    private EditText _txtPassCode;
    private TextView _txtWrongCode;
    private TextView _txtFingerprint;

    /**
     * Counts wrong attempts for this activity instance only; it starts at 0 on each creation, and
     * reaching 3 triggers logout.
     */
    private Integer _countWrong = 0;
    /**
     * True only when the device checks pass and the user setting allows fingerprints; it also
     * decides the button's visibility after a failed dialog.
     */
    private boolean isShowFingerPrint = false;

    @Override
    protected void onCreateContentView(Bundle savedInstanceState) {
        super.onCreateContentView(savedInstanceState);
        setContentView(R.layout.enter_passcode);

        isActive = true;

        // init controls
        _txtLogOut = findViewById(R.id.txtLogOut);
        _txtPassCode = findViewById(R.id.txtPassCode);
        _txtWrongCode = findViewById(R.id.txtWrongCode);
        _txtFingerprint = findViewById(R.id.txtFingerprint);

        // _checkFingerprint runs first and may already open the fingerprint dialog through
        // performClick.
        isShowFingerPrint = _checkFingerprint() && PassCodeSettingHelper.getModel().allowFingerprint;

        // events
        _txtLogOut.setOnClickListener(_onLogoutListener);
        _txtPassCode.setImeOptions(EditorInfo.IME_ACTION_DONE);
        _txtPassCode.setOnEditorActionListener(_onEditorActionListener);

        //show hide fingerprint button
        _txtFingerprint.setVisibility(isShowFingerPrint ? View.VISIBLE : View.INVISIBLE);

        // Focusing the field and showing the keyboard lets the user type the code straight away.
        _txtPassCode.requestFocus();
        UIHelper.showKeyboard(this, _txtPassCode);
    }

    @Override
    protected void onDestroyView() {
        isActive = false;
    }

    /**
     * Overridden with an empty body so Back cannot leave the lock screen; the only ways out are
     * unlocking or logging out.
     */
    @Override
    public void onBackPressed() {

    }

    //region Listeners
    private View.OnClickListener _onLogoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AuthenticationStore.processLogOut();
        }
    };

    /**
     * Treats the keyboard's Done action as submit; other actions return false so the editor
     * handles them as usual.
     */
    private TextView.OnEditorActionListener _onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                _performOk();
                return true;
            }
            return false;
        }
    };

    //endregion

    private void _performOk() {
        final String passCode = _txtPassCode.getText().toString();
        // Codes shorter than 4 characters never reach the comparison: the field is cleared, an
        // invalid-code dialog is shown, and the attempt does not count toward the three wrong
        // tries. The length test uses the raw text, while the comparison below trims it.
        if (StringHelper.isEmpty(passCode) || passCode.length() < 4) {
            _txtPassCode.setText(null);
            (new PassCodeInvalidDialog(this)).show();
            return;
        }

        final PasscodeSettingModel model = PassCodeSettingHelper.getModel();

        // On a match, both lock flags are cleared and saved before the screen closes, so the lock
        // is not shown again for the same timeout.
        if (StringHelper.equals(passCode.trim(), model.passcode)) {
            model.isTimeOut = false;
            model.is3TimesFailed = false;
            PassCodeSettingHelper.updateSharePreference(this);
            UIHelper.hideKeyboard(_txtPassCode);
            this.finish();
            //update last login
            (new LastLoginAction()).start();
        } else {
            // Because of the pre-increment, the first, second and third wrong codes give counts 1,
            // 2 and 3; only the third saves the failed flag and logs out.
            if ((++_countWrong) == 3) {
                model.isTimeOut = false;
                model.is3TimesFailed = true;
                PassCodeSettingHelper.updateSharePreference(this);
                AuthenticationStore.processLogOut();
            } else {
                _txtPassCode.setText(null);
                _txtPassCode.setBackgroundTintList(getResources().getColorStateList(R.color.red_error));
                // Example: after the first miss, 3 - 1 = 2 gives "2 attempts remaining."; after
                // the second, 3 - 2 = 1 gives the singular form.
                _txtWrongCode.setText(_getMessage(3 - _countWrong));
                _txtWrongCode.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the plural or singular wording from the count; the singular text has no trailing
     * period.
     */
    private String _getMessage(int countRemaining) {
        return countRemaining > 1 ? "Wrong passcode. " + countRemaining + " attempts remaining." : "Wrong passcode. " + countRemaining + " attempt remaining";
    }

    /**
     * Opens the lock screen from any context with a plain intent and no extras.
     */
    public static void startActivity(Context context) {
        final Intent intent = new Intent(context, EnterPassCodeActivity.class);
        context.startActivity(intent);
    }


    //region FingerPrint
    private boolean _checkFingerprint() {
        // The fingerprint APIs used here exist only from Android M, so older devices get only the
        // passcode field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        FingerprintManager fingerprintManager = null;
        try {
            // Any failure getting the manager is swallowed and treated like missing hardware in
            // the check below.
            fingerprintManager = ApplicationState.getCurrentActivity().getSystemService(FingerprintManager.class);
        } catch (Throwable ex) {

        }
        //check support finger print
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            return false;
        }

        //check key store
        try {
            // Keystore, key generator and cipher failures each show an error snackbar but do not
            // stop the method; only a null cipher makes it return false further down.
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            SnackBarMessage.showError(getResources().getString(R.string.failed_get_key_stored));
        }

        //check key generate
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            SnackBarMessage.showError(getResources().getString(R.string.failed_get_key_generate));
        }

        //check cipher
        Cipher defaultCipher = null;
        try {
            defaultCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            SnackBarMessage.showError(getResources().getString(R.string.failed_get_cipher));
        }

        // Check if the user has already configured a lock screen
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        // Without a secure lock screen the keystore cannot make keys that need user
        // authentication, so the user is shown a hint to set one up and fingerprint stays off.
        if (!keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(this, StringHelper.fromHtml(getResources().getString(R.string.go_to_setting_finger_print)), Toast.LENGTH_LONG).show();
            return false;
        }

        if (defaultCipher == null) {
            return false;
        }

        // create key
        createKey(DEFAULT_KEY_NAME, true);
        // Both keys are generated each time the check passes; only the default one is handed to
        // the button listener.
        createKey(KEY_NAME_NOT_INVALIDATED, false);

        // The cipher is wrapped in a crypto object that is authenticated by the fingerprint.
        final Cipher cipher = defaultCipher;
        // The listener keeps the cipher and alias and prepares the cipher on every click, so a key
        // invalidated later is detected on the next click.
        _txtFingerprint.setOnClickListener(new FingerprintButtonClickListener(cipher, DEFAULT_KEY_NAME));

        // Opens the fingerprint dialog immediately when the user setting allows it, while the
        // screen is still being set up.
        if (PassCodeSettingHelper.getModel().allowFingerprint) {
            _txtFingerprint.performClick();
        }
        return true;
    }

    /**
     * Loads the named key and puts the cipher in encrypt mode with it, returning true only on
     * success. A KeyPermanentlyInvalidatedException returns false quietly, which makes the caller
     * show the new-enrollment stage; other failures also return false but show an error snackbar.
     */
    private boolean initCipher(Cipher cipher, String keyName) {
        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(keyName, null);
            // Because the key requires user authentication, this cipher becomes usable only after
            // the fingerprint check that receives it in a CryptoObject.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            SnackBarMessage.showError(getResources().getString(R.string.failed_init_cipher));
        }
        return false;
    }

    /**
     * Generates an AES key under the given alias in the Android keystore for CBC with PKCS7
     * padding, usable only after user authentication. Failures show the exception message in a
     * snackbar and leave no new key.
     */
    public void createKey(String keyName, boolean invalidatedByEnrollment) {

        try {
            mKeyStore.load(null);

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // The enrollment-invalidation option exists only from Android N; on M the platform
            // default applies.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setInvalidatedByBiometricEnrollment(invalidatedByEnrollment);
            }

            mKeyGenerator.init(builder.build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException
                | CertificateException | IOException exc) {
            SnackBarMessage.showError(exc.getMessage());
        }
    }

    /**
     * Opens the fingerprint dialog and handles its result when it is dismissed.
     */
    private class FingerprintButtonClickListener implements View.OnClickListener {

        private Cipher mCipher;
        private String mKeyName;

        FingerprintButtonClickListener(Cipher cipher, String keyName) {
            mCipher = cipher;
            mKeyName = keyName;
        }

        @Override
        public void onClick(View v) {

            // A new dialog is built for every click, so its authenticate, failure and error flags
            // start false each time.
            final FingerPrintDialog fragment = new FingerPrintDialog(EnterPassCodeActivity.this);
            FingerPrintDialog.Stage stage = FingerPrintDialog.Stage.NEW_FINGERPRINT_ENROLLED;
            // If the key cannot be prepared, the dialog is given the new-enrollment stage instead
            // of the fingerprint stage.
            if (initCipher(mCipher, mKeyName)) {
                stage = FingerPrintDialog.Stage.FINGERPRINT;
            }
            // The crypto object and stage must be set before show(), since the dialog starts
            // listening with the crypto object in onStart.
            fragment.setCryptoObject(new FingerprintManager.CryptoObject(mCipher));
            fragment.setStage(stage);
            fragment.show();
            fragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Success closes the lock screen and records a login. Reaching the failure
                    // limit shows a notice and turns fingerprint off in the saved settings. Either
                    // the limit or an error greys out and disables the button, and a plain cancel
                    // returns focus to the passcode field.
                    if (fragment.isAuthenticate()) {
                        EnterPassCodeActivity.this.finish();
                        //update last login
                        (new LastLoginAction()).start();
                    } else {
                        if (fragment.isMaxFailed()) {
                            (new FailedFingerPrintDialog(EnterPassCodeActivity.this)).show();

                            //disable finger print
                            PassCodeSettingHelper.getModel().allowFingerprint = false;
                            PassCodeSettingHelper.updateSharePreference(EnterPassCodeActivity.this);
                        }

                        if (fragment.isMaxFailed() || fragment.isError) {
                            _txtFingerprint.setVisibility(isShowFingerPrint ? View.VISIBLE : View.INVISIBLE);
                            _txtFingerprint.setEnabled(false);
                            _txtFingerprint.setTextColor(getResources().getColor(R.color.darkText));
                        }

                        if (!fragment.isMaxFailed() && !fragment.isError) {
                            if (_txtPassCode != null) _txtPassCode.requestFocus();
                        }
                    }
                }
            });

        }
    }

    //endregion

}
