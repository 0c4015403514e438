/*
 * Hosts a FeedFragment that shows the posts of one bundle. startActivity puts the channel ID,
 * bundle ID and title into intent extras. onCreateContentView reads them back under the same keys,
 * builds the fragment and places it in viewContent. The fragment's back action finishes this
 * activity.
 */
package drataren.workmates.kotlin.feed.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import drataren.android.common.infrastructure.lifeCycle.ActivityBase
import drataren.android.framework.function.IAction0
import drataren.workmates.R

class BundlePostActivity : ActivityBase() {



    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(R.layout.activity_bundle_post)
        val title: String? = intent.getStringExtra("title")
        val bundleId: String? = intent.getStringExtra("bundleId")
        val channelId: String? = intent.getStringExtra("channelId")
        // employeeId is passed as null, so the fragment runs in bundle mode: its header is visible
        // and its list is built by obsBundleFeed.
        val fragment = FeedFragment(null, channelId,bundleId)
        fragment.setTitle(title)
        fragment.setBackAction{
            finish()
        }
        supportFragmentManager.beginTransaction().replace(R.id.viewContent, fragment).commit()
    }

    companion object {
        fun startActivity(context: Context, channelId: String?, bundleId: String?, title: String?) {
            val intent = Intent(context, BundlePostActivity::class.java)
            intent.putExtra("channelId", channelId)
            intent.putExtra("bundleId", bundleId)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }
}
