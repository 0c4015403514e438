/*
 * Shows a feed item's linked article (URL, title, summary, preview image) inside a parent
 * ViewGroup that the caller supplies. The constructor inflates the views and wires their click
 * listeners once. bindData stores type, url and videoId in fields that the listeners read at tap
 * time, so a tap acts on the most recently bound article. For a YouTube article, bindData also
 * extracts the video id so the preview can open the in-app player.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.youtube.player.YouTubeApiServiceUtil
import com.google.android.youtube.player.YouTubeInitializationResult
import java.util.regex.Pattern
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.ui.media.ImageWrapper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.shared.utilities.UrlHelper
import drataren.workmates.social.timeline.ui.detail.YoutubeVideoActivity

class SubArticleHolder(parent: ViewGroup) {
    // Matches the video id in the usual YouTube link forms (v/, youtu.be/, ?v=, embed/)
    private val YOUTUBE_VIDEO_REGEX = "((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)"

    private var txtUrl : TextView
    private var imgPlay : ImageView
    private var txtTitle : TextView
    private var viewInfoWrapper : View
    private var txtDescription : TextView
    private var imgPreview : ImageWrapper

    private var type : ArticleType? = null
    private var url : String? = null
    private var videoId : String? = null

    init {
        // With a non-null root, inflate attaches the layout to parent and returns parent itself,
        // so the lookups below search the whole parent.
        val contentView = LayoutInflater.from(parent.context).inflate(R.layout.article_details_layout, parent)

        this.txtUrl = contentView.findViewById(R.id.txtUrl)
        this.imgPlay = contentView.findViewById(R.id.imgPlay)
        this.txtTitle = contentView.findViewById(R.id.txtTitle)
        this.imgPreview = contentView.findViewById(R.id.viewImagePreview)
        this.txtDescription = contentView.findViewById(R.id.txtDescription)
        this.viewInfoWrapper = contentView.findViewById(R.id.viewInfoWrapper)

        // The in-app player is used only for a YouTube article with an extracted id, on a device
        // where the YouTube API service reports SUCCESS; any other case opens the article URL.
        this.imgPreview.setOnClickListener { view ->
            if(this.type == ArticleType.YoutubeVideo && !StringHelper.isEmpty(this.videoId)
                    && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(view.context) == YouTubeInitializationResult.SUCCESS) {
                YoutubeVideoActivity.startActivity(view.context, this.videoId, view)
            }
            else {
                ShareHelper.processURL(view.context, this.url)
            }
        }
        this.viewInfoWrapper.setOnClickListener { view ->
            ShareHelper.processURL(view.context, this.url)
        }
    }

    fun bindData(model : FeedUIModel) {
        this.type = model.feed.articleDetails?.type
        this.url = model.feed.articleDetails?.articleUrl
        val imageUrl = model.feed.articleDetails?.imageUrl
        val isImage = model.feed.articleDetails?.type == ArticleType.Image
        val isVideo = model.feed.articleDetails?.type == ArticleType.YoutubeVideo

        // Cleared before parsing so that a rebound holder never keeps the previous article's video
        // id when the new URL has none.
        this.videoId = null
        this.imgPreview.dispose()
        this.txtUrl.text = UrlHelper.getDisplayUrl(this.url)
        this.txtTitle.text = model.feed.articleDetails?.title
        this.txtDescription.text = model.feed.articleDetails?.summary
        // For an Image article the article URL itself is the picture; otherwise the separate
        // imageUrl is loaded.
        this.imgPreview.fromUrl(if(isImage) url else imageUrl).showLoadingIndicator(true).build()

        if(this.url != null && isVideo) {
            val pattern = Pattern.compile(YOUTUBE_VIDEO_REGEX, Pattern.CASE_INSENSITIVE)
            // url is a mutable property, so Kotlin cannot smart-cast it after the null check and
            // needs !! here.
            val matcher = pattern.matcher(url!!)

            if(matcher.find())
                videoId = matcher.group()
        }

        UIHelper.setVisibility(imgPlay, isVideo)
        UIHelper.setVisibility(txtUrl, !StringHelper.isEmpty(url))
        UIHelper.setVisibility(imgPreview, !StringHelper.isEmpty(imageUrl) || isImage)
        UIHelper.setVisibility(txtTitle, !StringHelper.isEmpty(model.feed.articleDetails?.title))
        UIHelper.setVisibility(txtDescription, !StringHelper.isEmpty(model.feed.articleDetails?.summary))
    }
}
