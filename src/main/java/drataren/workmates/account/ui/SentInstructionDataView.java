/*
 * Binds the body of the send-instruction dialog. It shows the email and, when the button is
 * tapped, asks AccountHelper to send password-reset instructions to that address. The request runs
 * on a new thread and its result is delivered on the main thread. There the progress dialog is
 * closed and a snackbar reports success or failure. As a DataView it has no data source, no sync
 * action and ignores incoming data.
 */
package drataren.workmates.account.ui;

import android.app.ProgressDialog;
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

public class SentInstructionDataView extends DataView<String>
{
    private Context _context;
    private TextView _txtEmail;
    private ProgressDialog _dlgProgress;

    /**
     * The parameter named _context shadows the field, so the field is assigned through this.
     */
    public SentInstructionDataView(Context _context, View contentView, final String email)
    {
        this._context = _context;
        _txtEmail = (TextView)findViewById(contentView, R.id.txtCompanyEmail);
        _txtEmail.setText(email);
        findViewById(contentView, R.id.btnSendInstruction).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Each tap creates a new progress dialog and keeps it in the field, so the success
                // callback can close it.
                _dlgProgress = UIHelper.showProgress(_context, null, "Sending instructions");
                // subscribeOn moves the request onto a new thread, and observeOn brings both
                // callbacks back to the main thread, where the UI is touched.
                AccountHelper.createObsForSendInstructionToUpdatePassword(email)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String statusCode) {
                                _dlgProgress.dismiss();
                                // Success is an exact string match with
                                // AccountHelper.HTTP_SUCCESS; any other status code is reported as
                                // a failure.
                                if(StringHelper.equals(statusCode, AccountHelper.HTTP_SUCCESS))
                                {
                                    SnackBarMessage.show("Verification sent to " + email + '.', SnackBarMessage.MessageType.Notification);
                                }
                                else
                                {
                                    SnackBarMessage.show("Failed to send instructions to your email for password reset.", SnackBarMessage.MessageType.Error);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The error path closes progress through UIHelper.hideProgress
                                // rather than through the stored dialog.
                                UIHelper.hideProgress();
                                SnackBarMessage.show("Failed to send instructions to your email for password reset.", SnackBarMessage.MessageType.Error);
                            }
                        });
            }
        });
    }

    @Override
    protected Observable<String> createDataSource()
    {
        // Returns null and is given no data, since this view only reacts to the button.
        return null;
    }

    @Override
    protected void onDataChanging(String moduleCodes)
    {

    }

    @Override
    protected ActionBase onSyncData()
    {
        return null;
    }
}
