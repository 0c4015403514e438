/*
 * Shows a promotion post in the footer below the base text holder's content: an optional cover
 * image on top, then the promoted employee's avatar and name, with the feed title as the new
 * position. init attaches both inflated layouts to footerView and wires name and avatar taps to
 * employeeClick with the bound model's promotedEmployee. bindData fills these views and shows or
 * hides them for each post. The header line comes from employeeText, which localizes an
 * announcement string around the author's name.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.UIHelper

class PromotionViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra, true) {
    private val imgCover: ImageView
    private val txtTitle: TextView
    private val txtContent: TextView
    private val txtEmployee: TextView
    private val txtPosition: TextView
    private val imgEmployeePromote: ImageView

    init {
        // The page layout is used only for its cover image; its title and content views are hidden
        // below and never shown by this holder.
        val pageView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.view_feed_page, footerView, false)
        footerView.addView(pageView, 0)

        imgCover = pageView.findViewById(R.id.imgCover)
        txtTitle = pageView.findViewById(R.id.txtTitle)
        txtContent = pageView.findViewById(R.id.txtContent)
        UIHelper.setVisibility(txtTitle, false)
        UIHelper.setVisibility(txtContent, false)

        val promotionView = LayoutInflater.from(itemView.context)
            .inflate(R.layout.view_feed_promotion, footerView, false)

        // Keeps the promotion block directly after the page view: it is inserted at index 1 when
        // other footer children follow the page view, and appended otherwise.
        if(footerView.childCount > 1) {
            footerView.addView(promotionView, 1)
        } else {
            footerView.addView(promotionView)
        }

        txtEmployee = promotionView.findViewById(R.id.txtEmployee)
        txtPosition = promotionView.findViewById(R.id.txtPosition)
        imgEmployeePromote = promotionView.findViewById(R.id.imgEmployeePromote)

        // The model is read at tap time, so the handler follows whatever post is bound; a null
        // promotedEmployee is passed on as is.
        txtEmployee.setOnClickListener { employeeClick.call(model?.promotedEmployee) }
        imgEmployeePromote.setOnClickListener { employeeClick.call(model?.promotedEmployee) }
    }

    /**
     * Replaces the base holder's subText with a fixed comma.
     */
    override val subText: String?
        get() = ","

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val hasTitle = !StringHelper.isEmpty(model.feed.title)
        val hasImage = !StringHelper.isEmpty(model.feed.coverImageId)
        val avatarUrl = EmployeeHelper.getEmployeeImageUrl(model.promotedEmployee)

        txtPosition.text = model.feed.title
        txtEmployee.text = model.promotedEmployee?.fullName

        // Cleared first so a recycled holder does not keep the previous post's cover, whether or
        // not a new one is loaded.
        imgCover.setImageDrawable(null)

        UIHelper.setPeopleImageView(imgEmployeePromote, avatarUrl)

        if(hasImage) {
            // The URL combines the cover resource id with its crop parameters.
            val url = WebApiUrl.getCropResourceUrl(model.feed.coverImageId, model.feed.coverResourceCropParametersCsv)
            ImageHelper.loadImageFromApi(imgCover, url, null)
        }

        // Title and cover are shown only when present; the avatar and employee name stay visible
        // either way.
        ShareHelper.visibleView(txtPosition, hasTitle)
        ShareHelper.visibleView(imgCover, hasImage)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val context = itemView.context

        val spannable = SpannableStringBuilder()
        val rawValue = ShareHelper.getString(itemView, R.string.name_announced_a_promotion)
        // Supplies the function that builds the author's name span, with employeeClick for taps,
        // which LocalizeHelper.localize uses while writing the announcement string into spannable.
        func.name = IFunction1 {
            FeedHelper.employeeText(context, model.author, employeeClick)
        }
        LocalizeHelper.localize(rawValue, spannable, func)
        return spannable
    }
}
