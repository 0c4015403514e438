/*
 * The base row for empty and loading states: it finds the LoadingLayout for subclasses and binds
 * no model data.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.shared.ui.view.LoadingLayout

open class EmptyViewHolder(itemView: View) : PagingViewHolder<FeedUIModel>(itemView) {
    protected val loadingView: LoadingLayout = itemView.findViewById(R.id.loadingView)

    override fun bindData(model: FeedUIModel) {
    }
}
