/*
 * Broadcast receiver that records a Share analytic event on every broadcast, then reports the
 * pending shared post together with the chosen app's package name.
 */
package drataren.workmates.shared.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.action.PostShareAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.analytic.model.PostShareItem;
import drataren.workmates.shared.localize.LocalizeUtil;

public class PostShareReceiver extends BroadcastReceiver {
    /**
     * Static slot that other code fills before launching the chooser; onReceive consumes it and
     * clears it, so each item is reported at most once.
     */
    public static PostShareItem shareItem = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays null below API 22 or when no target component arrives, and PostShareAction then
        // receives null.
        String selectedType = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

            ComponentName componentName = intent.getParcelableExtra(Intent.EXTRA_CHOSEN_COMPONENT);
            if (componentName != null){
                selectedType = componentName.getPackageName();
            }
        }

        new AnalyticAction(AnalyticType.Share, LocalizeUtil.localize.sendSharing()).start();

        if (shareItem != null) {
            new PostShareAction(shareItem, selectedType).start();
        }
        // Cleared even when it was already null, so a later broadcast cannot resend the same item.
        shareItem = null;
    }
}
