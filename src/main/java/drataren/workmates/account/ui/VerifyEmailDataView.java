/*
 * A data view with no data stream that wires up the resend-verification button inside a given
 * parent view. setEmail stores the address and shows it in the email text view. Each button press
 * sends a verification request for the stored address on a new thread and reports the result in a
 * snack bar on the main thread.
 */
package drataren.workmates.account.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class VerifyEmailDataView extends DataView<String> {
    /**
     * Null until setEmail is called, and each click sends whatever value is stored at that moment.
     */
    private String _email;
    private TextView _txtEmail;
    private Context _context;

    public VerifyEmailDataView(Context context, View parentView) {
        _context = context;
        // Views are looked up inside parentView, so the button and text view must belong to that
        // view.
        _txtEmail = (TextView) findViewById(parentView, R.id.txtEmail);
        findViewById(parentView, R.id.btnReSendVerification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.showProgress(_context, null, "Sending verification");
                // The request is subscribed with one action for the result string and one for
                // errors, so each click starts its own request.
                AccountHelper.createObsSendVerify(_email).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String result) {
                                UIHelper.hideProgress();
                                // HTTP_SUCCESS means the send succeeded. Any other result string is
                                // treated as an error code and turned into a sign-up message.
                                if (StringHelper.equals(result, AccountHelper.HTTP_SUCCESS))
                                    SnackBarMessage.show("Verification has been sent.", SnackBarMessage.MessageType.Notification);
                                else
                                    SnackBarMessage.show(AccountHelper.getSignUpMessage(_context, result), SnackBarMessage.MessageType.Error);
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A failed request hides the progress dialog and shows an error
                                // message.
                                UIHelper.hideProgress();
                                SnackBarMessage.show("Verification could not be sent.", SnackBarMessage.MessageType.Error);
                            }
                        });
            }
        });
    }

    /**
     * Updates the stored address and the shown text together, which keeps what the user sees equal
     * to what is sent.
     */
    public void setEmail(String email) {
        _email = email;
        _txtEmail.setText(email);
    }

    @Override
    protected Observable<String> createDataSource() {
        // With no source, onDataChanging never gets data, and onSyncData returns no action.
        return null;
    }

    @Override
    protected void onDataChanging(String s) {
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
