/*
 * Shows a channel header whose pending-post count, when tapped, opens the pending list, or else a
 * channel message, depending on the user's role. bindChannelInfo stores the count that the click
 * listener checks, and bindData is empty.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import android.widget.TextView
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.group.ui.PendingPostActivity
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.shared.utilities.UIHelper

class ChannelHeaderViewHolder(val channelId: String?, itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    /**
     * Set only by bindChannelInfo; it stays 0 until then, so taps do nothing.
     */
    private var pendingCount: Int = 0

    private val pendingView: View
    private val txtPendingNumber: TextView
    private val txtChannelMessage: TextView

    init {
        pendingView = itemView.findViewById(R.id.pendingView)
        txtPendingNumber = itemView.findViewById(R.id.txtNumber)
        txtChannelMessage = itemView.findViewById(R.id.txtChannelMessage)

        pendingView.setOnClickListener(View.OnClickListener {
            channelId?.let {
                if (pendingCount > 0) {
                    PendingPostActivity.startActivity(itemView.context, channelId, pendingCount)
                }
            }
        })
    }

    fun bindChannelInfo(info: ChannelInfoModel) {
        // Admins and moderators see neither view. A member who is neither sees the pending view
        // when the count is above 0, and a non-member sees the message.
        val showPendingView: Boolean = info.isIncludeUser && !info.isChannelAdmin && !info.isModerator
        val showMessage: Boolean = !showPendingView && !info.isChannelAdmin && !info.isModerator

        pendingCount = info.pendingCount
        txtPendingNumber.text = info.pendingCount.toString()
        UIHelper.setVisibility(txtChannelMessage, showMessage)
        UIHelper.setVisibility(pendingView, showPendingView && info.pendingCount > 0)
    }

    override fun bindData(model: FeedUIModel) {
    }
}
