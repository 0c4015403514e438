/*
 * Receives a link opened from outside the app and hands it on. If startup has run and the user is
 * signed in, ShareHelper handles the URL at once. Otherwise the URL is kept in appLinkUrl and
 * startup is launched. In both cases the activity closes itself straight afterwards.
 */
package drataren.workmates.kotlin.share

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import drataren.workmates.R
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.infrastructure.framework.ActivityStartup

class AppLinkActivity : AppCompatActivity()
{
    companion object
    {
        // Kept on the companion so the value outlives this activity, which finishes at once.
        var appLinkUrl : String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.empty_activity)

        // Null when the intent carries no data.
        val url               = intent.data?.toString()

        val isInitialized     = ActivityStartup.isInitialize()
        val isAuthenticated   = AuthenticationStore.isAuthenticated()

        if(isInitialized && isAuthenticated)
        {
            ShareHelper.processURL(this, url, false)
        }
        else
        {
            // Keep the link until startup has finished
            appLinkUrl = url
            ActivityStartup.startActivity(this)
        }
        finish()
    }
}
