/*
 * Dialog from a given layout that registers its main view with IntroductionActivity while it is on
 * screen and sets up no subscriptions.
 */
package drataren.workmates.shared.ui.dialog;

import android.content.Context;

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.common.ui.dialog.DialogBase;
import drataren.workmates.introduction.ui.IntroductionActivity;

public class SupportedToastDialog extends DialogBase {

    public SupportedToastDialog(Context context, int resID) {
        super(context, resID);
    }

    @Override
    public void show() {

        // The view is pushed before the dialog appears, and removed again in dismiss before the
        // dialog closes.
        IntroductionActivity.pushDialogView(this.mainView);
        super.show();
    }

    @Override
    public void dismiss() {

        IntroductionActivity.removeDialogView();
        super.dismiss();
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        return new SubscriptionInfo[0];
    }
}
