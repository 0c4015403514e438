/*
 * Starts a sign-up for an account a provider has vouched for. It maps the login type to a sign-up
 * type, asks the backend for a sign-up token on an io thread, and shows a progress dialog
 * meanwhile. On success it stores the result in SignupStore and then opens the terms screen. On
 * failure it shows a message picked by the error's code.
 */
package drataren.workmates.account.ui;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.account.action.LoginAction;
import drataren.workmates.account.action.ThirdPartyLoginAction;
import drataren.workmates.account.business.AccountHelper;
import drataren.workmates.account.model.SignupDataModel;
import drataren.workmates.account.store.SignupStore;
import drataren.workmates.company.ui.TermConditionActivity;
import drataren.workmates.shared.infrastructure.dataStructure.ActionThrowable;
import drataren.workmates.shared.ui.SnackBarMessage;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs up with the account a provider (Google, Microsoft) vouched for: the backend hands out a
 * sign-up token, kept in SignupStore, and the terms are shown next.
 */
public class DirectSignUpDataView extends DataView<SignupDataModel> {
    private final Context _context;

    public DirectSignUpDataView(Context context) {
        _context = context;
    }

    public void doDirectSignUp(ThirdPartyLoginAction.AccessTokenResult result, LoginAction.Type type) {
        // GOOGLE and MICROSOFT keep their own sign-up type; any other login type, such as ADP, is
        // sent as EMAIL.
        AccountHelper.SignUpType signUpType = type == LoginAction.Type.GOOGLE ? AccountHelper.SignUpType.GOOGLE
                : type == LoginAction.Type.MICROSOFT ? AccountHelper.SignUpType.MICROSOFT : AccountHelper.SignUpType.EMAIL;

        UIHelper.showProgress(_context, null, "Creating your account");
        // The request runs on an io thread, and its result comes back on the main thread because
        // the handlers touch dialogs and start an activity.
        AccountHelper.createObsSignupWithThirdParty(result.email, result.token, signUpType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    UIHelper.hideProgress();
                    // The model is stored before the terms screen starts, and modelChanged replays
                    // it, so that screen can read it when it subscribes.
                    SignupStore.getInstance().applyChange(state -> state.updateModel(model));
                    TermConditionActivity.startActivity(_context);
                }, error -> {
                    UIHelper.hideProgress();
                    // Only an ActionThrowable carries a code; any other error passes null to
                    // getSignUpMessage.
                    String code = error instanceof ActionThrowable ? ((ActionThrowable) error).errorCode : null;
                    SnackBarMessage.show(AccountHelper.getSignUpMessage(_context, code), SnackBarMessage.MessageType.Error);
                });
    }

    @Override
    protected Observable<SignupDataModel> createDataSource() {
        return null;
    }

    @Override
    protected ActionBase onSyncData() {
        return null;
    }
}
