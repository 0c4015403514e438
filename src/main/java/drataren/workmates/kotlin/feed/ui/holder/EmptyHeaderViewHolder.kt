/*
 * A header row that shows nothing, since its bindData ignores the model.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.kotlin.feed.model.FeedUIModel

class EmptyHeaderViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    override fun bindData(model: FeedUIModel) {

    }
}
