/*
 * Action that ignores the passed View and hands the stored context and the possibly null URL to
 * ShareHelper.processURL.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.view.View

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.share.helper.ShareHelper

class ContentSpanUrlAction(private val context: Context, private val url: String?) : IAction1<View> {

    override fun call(item: View?) {
        ShareHelper.processURL(context, url)
    }
}
