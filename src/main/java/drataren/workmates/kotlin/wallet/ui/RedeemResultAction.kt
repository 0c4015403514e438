/*
 * Handles a redeem request's outcome: a null error sets the host activity's result to OK and runs
 * the fragment's close action, while any error shows its message as a warning snackbar.
 */
package drataren.workmates.kotlin.wallet.ui

import android.app.Activity

import drataren.workmates.account.model.ErrorModel
import drataren.workmates.shared.ui.SnackBarMessage

import rx.functions.Action1

class RedeemResultAction(val fragment: RedeemRewardFragment): Action1<ErrorModel?> {
    override fun call(error: ErrorModel?) {
        if (error == null) {
            fragment.activity?.setResult(Activity.RESULT_OK)
            fragment.closeAction?.call()
        } else SnackBarMessage.showWarning(error.errorMessage)
    }
}
