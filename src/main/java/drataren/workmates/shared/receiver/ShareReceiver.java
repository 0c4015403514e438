/*
 * Runs when the share chooser reports the app the user picked, and records a Share analytic event
 * with localized text.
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

/**
 * Told which app the user picked to share the app's link with; logs the share.
 */
public class ShareReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // EXTRA_CHOSEN_COMPONENT is delivered only from API 22 on, so older devices log nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            // Without a chosen component, nothing is logged.
            if (componentName != null) {
                new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.sendSharing()).start();
            }
        }
    }
}
