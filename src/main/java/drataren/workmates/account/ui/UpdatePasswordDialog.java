/*
 * Shows a full-screen dialog where the user types a new password twice and sends it together with
 * a user id and token. Each edit in either field re-runs the form check, and the send button is
 * enabled only while both entries match and the password validation view reports valid. A
 * successful send stores the returned temporary access token in both auth stores and starts the
 * introduction screen, while failures appear as error snack bars. Separately, a data view
 * listening to the login stream passes the authentication state to the completion action whenever
 * a user is present.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.AuthenticationModel;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.introduction.ui.IntroductionActivity;
import drataren.workmates.kotlin.auth.AuthStore;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.infrastructure.dataStructure.Delegate;
import drataren.workmates.shared.ui.RoundButton;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.ui.dialog.SupportedToastDialog;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdatePasswordDialog extends SupportedToastDialog {
    private Context _context;
    private EditText _editPassword;
    private EditText _editReEnterPassword;
    private RoundButton _btnSend;
    private DataView<AuthenticationModel> _dataView;
    private PasswordValidation _passwordValidation;
    /**
     * Called only from the data view's onDataChanging, with AuthenticationStore.isAuthenticated(),
     * and never from the send flow.
     */
    private Action1<Boolean> _onUpdateCompleted;
    private Delegate<Boolean> _onUpdateCompletedCallback;
    /**
     * The user id and token are passed unchanged to the update request when send is pressed.
     */
    private String _userId;
    private String _token;

    public UpdatePasswordDialog(Context context, String userId, String token, Action1<Boolean> onUpdateCompleted) {
        super(context, R.layout.view_update_password);
        this._context = context;
        _userId = userId;
        _token = token;
        _onUpdateCompleted = onUpdateCompleted;

        // _init looks up views from the layout given to super, so it runs after the super call and
        // before anything touches the fields.
        _init();

        // The data view is handed to the base class through setupSubscribers, and it reacts to
        // emissions of AuthenticationStore.instance.login.
        _dataView = new DataView<AuthenticationModel>() {
            @Override
            protected Observable<AuthenticationModel> createDataSource() {
                return AuthenticationStore.instance.login;
            }

            @Override
            protected void onDataChanging(AuthenticationModel isSuccess) {
                // Report the authentication result once a user is available
                if (AuthenticationStore.getUser() != null && _onUpdateCompleted != null)
                    _onUpdateCompleted.call(AuthenticationStore.isAuthenticated());
            }

            @Override
            protected ActionBase onSyncData() {
                // Returns no sync action, so the view only listens and never triggers a load.
                return null;
            }
        };
    }

    private void _init() {
        _editPassword = findViewById(R.id.editPassword);
        _passwordValidation = findViewById(R.id.passwordValidation);
        _editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // to validate password
                _passwordValidation.updateValidation(s.toString());
                // _btnSend is assigned later in _init, but text changes only arrive after _init
                // has finished, so it is set by then.
                _btnSend.setEnabled(_isFormValid());
            }
        });

        _editReEnterPassword = findViewById(R.id.editReEnterPassword);
        _editReEnterPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // The re-entry field affects only the match half of the check and never updates
                // the validation view.
                _btnSend.setEnabled(_isFormValid());
            }
        });

        _btnSend = findViewById(R.id.btnSend);

        _btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs again on click, so a stale enabled state cannot send a mismatched
                // or invalid password.
                if (_isFormValid()) {
                    UIHelper.showProgress(_context, null, "Updating password");
                    // The request runs on a new thread, and results are observed on the main
                    // thread so the progress, keyboard and snack bar calls run on the UI thread.
                    AccountHelper.createObsForUpdatePassword(_userId, _token, _editPassword.getText().toString())
                            .subscribeOn(Schedulers.newThread())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<String>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // The progress indicator is hidden in both onError and onNext,
                                    // because onCompleted does nothing.
                                    UIHelper.hideProgress();
                                    // An ActionThrowable's errorCode is turned into a message by
                                    // getSignUpMessage, and any other error shows the generic
                                    // signup_unknown text.
                                    if (e instanceof ActionThrowable) {
                                        ActionThrowable ex = (ActionThrowable) e;
                                        SnackBarMessage.show(
                                                AccountHelper.getSignUpMessage(_context, ex.errorCode),
                                                SnackBarMessage.MessageType.Error);
                                    } else {
                                        SnackBarMessage.show(_context.getResources().getString(R.string.signup_unknown), SnackBarMessage.MessageType.Error);
                                    }
                                }

                                @Override
                                public void onNext(String tempAccessToken) {
                                    UIHelper.hideProgress();
                                    UIHelper.hideKeyboard(_btnSend);

                                    // The token is written to both AuthenticationStore and
                                    // AuthStore before the introduction screen starts.
                                    AuthenticationStore.instance.tempAccessToken = tempAccessToken;
                                    AuthStore.Companion.getInstance().setApiToken(tempAccessToken);

                                    IntroductionActivity.startActivity(_context, true);
                                }
                            });
                }
            }
        });

        // Sets the button's initial enabled state from the empty fields before any typing happens.
        _btnSend.setEnabled(_isFormValid());
    }

    @Override
    public void show() {
        _editPassword.setFocusable(true);
        _editPassword.requestFocus();

        InputMethodManager imm = (InputMethodManager) _context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the soft keyboard's current visibility before the dialog appears.
        imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, InputMethodManager.HIDE_IMPLICIT_ONLY);

        super.show();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * Both parts must hold, so "abc1" and "abc2" stay invalid whatever the validation rules say.
     */
    private boolean _isFormValid() {
        return StringHelper.equals(_editPassword.getText().toString(), _editReEnterPassword.getText().toString())
                && _passwordValidation.isValid();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // The data view is the only subscription this dialog registers.
        return new SubscriptionInfo[]{_dataView};
    }

    /**
     * The dialog's content, where messages about it are shown.
     */
    public View getView() {
        return getWindow().getDecorView();
    }
}
