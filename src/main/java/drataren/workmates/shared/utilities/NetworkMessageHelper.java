/*
 * Shows a throttled "No Internet Connection" warning snackbar and exposes the app-wide offline
 * flag, with isShowOffline doing both in one call. All methods share the _lastShowOffline
 * timestamp: showOfflineMessage compares against it, forceShowOfflineMesasge pushes it ahead, and
 * reset clears it.
 */
package drataren.workmates.shared.utilities;

import java.util.Date;

import drataren.android.common.infrastructure.lifeCycle.ApplicationState;
import drataren.workmates.shared.ui.SnackBarMessage;

public class NetworkMessageHelper {
    private static long _lastShowOffline = new Date(0).getTime();
    public static String externalMessage;

    /***
     * Shows the offline snackbar, at most once every 5 seconds
     */
    public static void showOfflineMessage() {
        long now = (new Date()).getTime();
        // Ignore repeat request
        if (now - 5000 > _lastShowOffline) {
            _lastShowOffline = now;
            // A non-blank externalMessage replaces the default text; the forced variant always
            // uses the default.
            SnackBarMessage.show(StringHelper.isEmpty(externalMessage) ? "No Internet Connection" : externalMessage,
                    SnackBarMessage.MessageType.Warning);
        }
    }

    public static void forceShowOfflineMesasge() {
        // Setting the stamp 5000 ms ahead keeps showOfflineMessage silent for about 10 seconds,
        // since it needs now - 5000 to exceed now + 5000.
        _lastShowOffline = new Date().getTime() + 5000;
        SnackBarMessage.show("No Internet Connection", SnackBarMessage.MessageType.Warning);
    }

    public static boolean isOffline() {
        return ApplicationState.isOffline();
    }

    public static boolean isShowOffline() {
        boolean offline = isOffline();
        if (offline) {
            showOfflineMessage();
        }
        return offline;
    }

    public static void reset() {
        _lastShowOffline = new Date(0).getTime();
    }
}
