/*
 * Gives the channel row a ChannelViewHolder around a newly inflated horizontal channel item; all
 * other adapter behaviour is inherited from DetectRecyclerAdapter.
 */
package drataren.workmates.kotlin.channel.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelUIModel

/**
 * The row of channels above the feed.
 */
class HorizontalChannelAdapter : DetectRecyclerAdapter<ChannelUIModel, ChannelViewHolder>() {
    /**
     * attachToRoot is false, so the RecyclerView attaches the view itself while the parent still
     * supplies its layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ChannelViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_horizontal_channel_item, parent, false))
}
