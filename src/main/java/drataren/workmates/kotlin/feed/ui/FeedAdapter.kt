/*
 * Recycler adapter for feed items whose view type for each position comes from FeedHelper.
 * FeedHelper also builds the holders, except for view type 14, which gets a TweetViewHolder inside
 * a full-width FrameLayout. The optional likeAction is handed to every holder that FeedHelper
 * builds; FeedFragment uses it to toggle touch interception on its list.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.ViewGroup
import android.widget.FrameLayout

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder
import drataren.workmates.kotlin.feed.ui.holder.TweetViewHolder
import drataren.workmates.shared.utilities.UIHelper

class FeedAdapter(private val likeAction: IAction1<Boolean>? = null) :
    PagingDetectAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>>() {

    override fun getViewType(position: Int): Int {
        return FeedHelper.getViewType(getItem(position))
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): PagingViewHolder<FeedUIModel> {
        // Tweet items are wrapped in a container with horizontal margins
        if (viewType == 14) {
            val layout = FrameLayout(parent.context)
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
            )

            // 8 dp is converted to pixels with the new layout's context. The right margin copies
            // the left, so the tweet is inset equally on both sides.
            params.leftMargin = UIHelper.convertDpToPx(layout, 8)
            params.rightMargin = params.leftMargin
            layout.layoutParams = params
            // This path returns before the like-touch action is attached, so tweet holders never
            // receive likeAction.
            return TweetViewHolder(layout)
        }
        val viewHolder = FeedHelper.getViewHolder(parent, viewType)
        viewHolder.setLikeOnTouchAction(likeAction)
        return viewHolder
    }
}
