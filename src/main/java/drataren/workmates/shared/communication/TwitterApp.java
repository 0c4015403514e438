/*
 * Opens a Twitter profile for a screen name, in the Twitter app when it is installed and otherwise
 * in the browser at the mobile site. Any failure, such as no activity able to handle the intent,
 * is caught and logged.
 */
package drataren.workmates.shared.communication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class TwitterApp
{
    public static void openBrowser(final Context context, final String identity)
    {
        try
        {
            final String appId = "com.twitter.android";
            if (Utilities.isAppInstalled(context, appId))
            {
                // The identity is appended as the screen_name query value as given.
                Uri translateUri = Uri.parse("twitter://user?screen_name=" + identity);
                Intent intent = new Intent(Intent.ACTION_VIEW, translateUri);
                intent.setComponent(new ComponentName(appId, appId + ".ProfileActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                // Unlike the Skype and Hangouts helpers, the fallback opens the profile page
                // itself rather than a store listing.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.twitter.com/" + identity));
                context.startActivity(browserIntent);
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }
}
