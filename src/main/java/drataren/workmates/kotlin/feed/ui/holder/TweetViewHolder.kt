/*
 * A paging list holder that adds a compact tweet view, styled with TweetViewStyle, to its item
 * view once, then sets each bound item's tweet on it.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.ViewGroup
import com.twitter.sdk.android.tweetui.BaseTweetView
import com.twitter.sdk.android.tweetui.CompactTweetView
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel

class TweetViewHolder(itemView: ViewGroup) : PagingViewHolder<FeedUIModel>(itemView) {
    private var tweetView : BaseTweetView? = null

    init {
        // Created once here and reused; binding only swaps the tweet.
        this.tweetView = CompactTweetView(itemView.context, null, R.style.TweetViewStyle)
        itemView.addView(this.tweetView)
    }

    override fun bindData(model : FeedUIModel) {
        this.tweetView?.setTweet(model.feed.tweet)
    }
}
