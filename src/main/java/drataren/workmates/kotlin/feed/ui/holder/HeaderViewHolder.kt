/*
 * Feed header row that shows a horizontal channel list. The list is fed by the shared channel
 * subject, not by the feed model bound to the row. The ListDataInfo built in init holds the
 * recycler view and adapter, so bindData has nothing to do.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.fragment.ListDataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.channel.ui.HorizontalChannelAdapter
import drataren.workmates.kotlin.feed.model.FeedUIModel

class HeaderViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    private val recyclerView: RecyclerView = itemView.findViewById(R.id.recyclerView)

    val dataInfo: ListDataInfo<ChannelUIModel>

    init {
        dataInfo = object : ListDataInfo<ChannelUIModel>(recyclerView, HorizontalChannelAdapter(), 0) {
            override fun source(): Observable<Collection<ChannelUIModel>> {
                // hide() hands out the subject as a plain Observable, so the list can subscribe to
                // it but cannot push values back into it.
                return ChannelHelper.channelSubject.hide()
            }
        }

        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun bindData(model: FeedUIModel) {

    }
}
