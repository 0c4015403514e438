/*
 * Starts a Skype call or chat with an identity by launching the installed app with a "skype:" URI,
 * or opens its store page if the app is missing. Both public methods go through one helper that
 * catches and logs any failure.
 */
package drataren.workmates.shared.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class SkypeApp
{
    public static void call(final Context context, final String identity)
    {
        // Unlike the Hangouts helper, an empty identity is not filtered out and is passed straight
        // into the URI.
        _skypeUri(context, identity, "call");
    }

    public static void chat(final Context context, final String identity)
    {
        _skypeUri(context, identity, "chat");
    }

    private static void _skypeUri(final Context context, final String identity, final String subject)
    {
        try
        {
            final String appId = "com.skype.raider";
            if (Utilities.isAppInstalled(context, appId))
            {
                // For identity x and subject "call" the URI is "skype:x?call".
                Uri translateUri = Uri.parse("skype:" + identity + "?" + subject);
                Intent intent = new Intent(Intent.ACTION_VIEW, translateUri);
                // The target component is the package name plus ".Main", so the intent goes to
                // that activity only.
                intent.setComponent(new ComponentName(appId, appId + ".Main"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                Utilities.openGooglePlay(context, "market://details?id=" + appId);
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }
}
