/*
 * Hands a number or address to the device's built-in apps through implicit intents. Each public
 * method builds a URI and passes it to _start, which absorbs the case where no app can handle it.
 */
package drataren.workmates.shared.communication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the device's own dialer, messaging and mail apps.
 */
public class BuiltinApp {
    public static void phone(Context context, String number) {
        // ACTION_DIAL only fills in the dialer and places no call. Uri.encode escapes characters
        // such as '+' or '#', so '+1 555' becomes 'tel:%2B1%20555'.
        _start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(number))));
    }

    public static void sms(Context context, String number) {
        // SENDTO with the smsto scheme limits the choice to apps that send messages to that
        // number.
        _start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(number))));
    }

    public static void email(Context context, String address) {
        _start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
    }

    private static void _start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app matches, the error is only printed and the user sees nothing.
            e.printStackTrace();
        }
    }
}
