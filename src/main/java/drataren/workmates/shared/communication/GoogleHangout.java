/*
 * Opens a Hangouts chat or call with a given identity, or sends the user to the store page when
 * the app is not installed. Both public methods skip blank identities and share one helper that
 * builds the launch intent and logs any failure instead of throwing.
 */
package drataren.workmates.shared.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import drataren.android.utils.helper.StringHelper;

public class GoogleHangout
{
    public static void chat(final Context context, final String identity)
    {
        // An empty identity would yield a URI with nothing after "To:", so the call is dropped
        // silently.
        if(!StringHelper.isEmpty(identity))
        {
            _hangOutsUri(context, "message", identity);
        }
    }

    public static void call(final Context context, final String identity)
    {
        if(!StringHelper.isEmpty(identity))
        {
            _hangOutsUri(context, "call", identity);
        }
    }

    private static void _hangOutsUri(final Context context, final String subject, final String identity)
    {
        try
        {
            final String appId = "com.google.android.talk";
            if (Utilities.isAppInstalled(context, appId))
            {
                // The subject is prefixed directly, so "call" with identity x becomes the URI
                // "callTo:x".
                Uri launchUri = Uri.parse(subject + "To:" + identity);
                Intent intent = new Intent(Intent.ACTION_VIEW, launchUri);
                intent.setComponent(new ComponentName(appId, "com.google.android.talk.SigningInActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                // Nothing is launched in the app on this branch, only the store listing.
                Utilities.openGooglePlay(context, "market://details?id=" + appId);
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }
}
