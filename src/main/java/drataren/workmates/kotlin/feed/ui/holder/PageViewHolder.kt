/*
 * Feed row for a page post that shows a cover image, a title and plain-text content ahead of the
 * base footer, with search matches highlighted in the title and content. bindData hides each of
 * the three views when its value is empty, and createSubText replaces the subtext with an empty
 * string.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.HtmlHelper
import drataren.workmates.shared.utilities.Image.ImageHelper

class PageViewHolder(itemView: View, extra: ExtraFeedHolder, showDetail: Boolean) : TextViewHolder(itemView, extra, showDetail) {
    private val imgCover: ImageView
    private val txtTitle: TextView
    private val txtContent: TextView

    init {
        // The view is inflated without attaching and then added at index 0, so the page block sits
        // ahead of any views already in the footer.
        val view = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_page, footerView, false)
        footerView.addView(view, 0)

        imgCover = view.findViewById<ImageView>(R.id.imgCover)
        txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        txtContent = view.findViewById<TextView>(R.id.txtContent)
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val title = model.feed.title
        var content = model.feed.content
        val coverImageId = model.feed.coverImageId

        val hasTitle = !StringHelper.isEmpty(title)
        val hasContent = !StringHelper.isEmpty(content)
        val hasCover = !StringHelper.isEmpty(coverImageId)

        // HTML tags are stripped before the search span is built, so highlights are placed on the
        // text the user actually sees.
        content = if (hasContent) HtmlHelper.removeHtmlTags(content) else null

        val contentText = SpannableStringBuilder(content ?: "")
        ShareHelper.buildSearchSpan(contentText, model.search, searchColor)
        txtContent.text = contentText
        txtTitle.text = createTitleText(model.feed.title, model.search)

        // Clearing the image first keeps a recycled row from showing a previous item's cover while
        // the new one loads, or when there is no cover.
        imgCover.setImageDrawable(null)
        if (hasCover) {
            val coverImageUrl = WebApiUrl.getCropResourceUrl(coverImageId, model.feed.coverResourceCropParametersCsv)
            ImageHelper.loadImageFromApi(imgCover, coverImageUrl, null)
        }

        ShareHelper.visibleView(txtTitle, hasTitle)
        ShareHelper.visibleView(txtContent, hasContent)
        ShareHelper.visibleView(imgCover, hasCover)
    }

    override fun createSubText(model: FeedUIModel): CharSequence? {
        return ""
    }

    private fun createTitleText(title: String?, search: String?): CharSequence? {
        // A null or empty title gives null, and bindData hides the title view in that case.
        if (StringHelper.isEmpty(title)) {
            return null
        }

        val titleText = SpannableStringBuilder(title ?: "")
        ShareHelper.buildSearchSpan(titleText, search, searchColor)
        return titleText
    }
}
