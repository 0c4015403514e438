/*
 * Inflates a GIF view into the parent during construction. On each bind it shows a loading
 * indicator, clears the previous frame, sizes the view from the article's image dimensions and
 * loads the GIF. The load callback hides the indicator.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.ViewGroup
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.shared.ui.LoadingIndicator
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.social.timeline.ui.list.SocialGifView

class SubArticleGifHolder(parent: ViewGroup) {
    private var gifView: SocialGifView? = null
    private var indLoadGif: LoadingIndicator? = null
    private var gifImageView: ResizeGifImageView? = null

    init {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.social_gif_view, parent, false)
        // If the inflated root is not a SocialGifView, all three fields stay null and bindData's
        // safe calls skip them. The view is still added to the parent.
        if (view is SocialGifView) {
            gifView = view
            indLoadGif = view.findViewById(R.id.indLoadGif)
            gifImageView = gifView?.findViewById(R.id.viewGifPlayer)
        }
        parent.addView(view)
    }

    fun bindData(model : FeedUIModel) {
        // Throws when articleDetails is null, so this holder must only be bound to posts that
        // carry article details.
        val subModel = model.feed.articleDetails!!
        // Falls back to the article URL when the image URL is empty.
        val url = if (StringHelper.isEmpty(subModel.imageUrl)) subModel.articleUrl else subModel.imageUrl

        indLoadGif?.showIndicator()
        gifImageView?.setImageDrawable(null)
        gifView?.setFixedSize(subModel.imageWidth, subModel.imageHeight)

        // The callback ignores both of its arguments, so it hides the indicator whatever the load
        // result it reports.
        ImageHelper.loadImageFromApi(this.gifImageView, url) { _, _ ->
            indLoadGif?.hideIndicator()
        }
    }
}
