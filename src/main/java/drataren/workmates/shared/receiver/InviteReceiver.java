/*
 * Broadcast receiver that records an Invite analytic event once the user has picked a target app
 * from a share chooser.
 */
package drataren.workmates.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.shared.localize.LocalizeUtil;

public class InviteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is only supplied from API 22 upward, so on older devices no event
        // is logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);

            // A null component means no target was reported, and nothing is logged.
            if (componentName != null) {
                new AnalyticAction(AnalyticType.Invite, LocalizeUtil.localize.sendInvite()).start();
            }
        }
    }
}
