/*
 * Package-private helpers that check whether an app is installed and open its store listing.
 */
package drataren.workmates.shared.communication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class Utilities {
    static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for the basic package info only. A missing package throws
            // NameNotFoundException, which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of an app; the web store when no store app can open it.
     */
    static void openGooglePlay(Context context, String marketUri) {
        // NEW_TASK lets this start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            String web = marketUri.replace("market://", "https://play.google.com/store/apps/");
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
