/*
 * Binds one channel row and handles taps on it. Extra rows are drawn by bindExtra. Other rows
 * choose among a header image, a company-feed icon or a tinted placeholder, tinted with the group
 * colour or else the primary colour. A tap opens ChannelActivity for the extra row, or logs an
 * analytics action and opens ChannelDetailActivity with the channel id. Holders are reused, so
 * both bind paths set the visibility of every image and placeholder view.
 */
package drataren.workmates.kotlin.channel.ui

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.math.roundToInt
import drataren.android.framework.common.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.analytic.action.AnalyticAction
import drataren.workmates.analytic.model.AnalyticType
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.ui.ChannelActivity
import drataren.workmates.group.ui.ChannelDetailActivity
import drataren.workmates.kotlin.channel.model.ChannelUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.utilities.Image.ImageHelper
import drataren.workmates.shared.utilities.StringHelper

class ChannelViewHolder(itemView: View) : RecyclerViewHolder<ChannelUIModel>(itemView) {
    private val txtTitle = itemView.findViewById<TextView>(R.id.txtTitle)
    private val imgGroup = itemView.findViewById<ImageView>(R.id.imgGroup)
    private val imgChannel = itemView.findViewById<ImageView>(R.id.imgChannel)
    private val emptyChannelView = itemView.findViewById<View>(R.id.emptyChannelView)
    private val imgEmptyChannel = itemView.findViewById<ImageView>(R.id.imgEmptyChannel)

    init {
        // The model is read at tap time, not at construction, so a reused holder opens the channel
        // it now shows; a null model makes the tap do nothing.
        itemView.setOnClickListener { v ->
            model?.let {
                if (it.isExtra) {
                    ChannelActivity.startActivity(itemView.context, true)
                    return@setOnClickListener
                }

                AnalyticAction(
                    AnalyticType.Channels,
                    LocalizeUtil.localize.loadChannelDetailFromMyChannel()
                ).start()

                ChannelDetailActivity.startActivity(v.context, it.channel.id)
            }
        }
    }

    override fun bindData(model: ChannelUIModel) {
        if (model.isExtra) {
            bindExtra(model)
            return
        }

        val channel = model.channel
        val isWallPost = GroupHelper.isCompanyFeed(channel.id)
        // Both the resource id and the crop parameters are needed to build the crop URL below.
        val hasImage = channel.header != null
                && !StringHelper.isEmpty(channel.header!!.headerResourceId)
                && !StringHelper.isEmpty(channel.header!!.listResourceCropParametersCsv)

        val titleColor = ShareHelper.getColor(itemView.context, R.color.text_primary_color)
        // The group colour tints the feed icon and the placeholder; the primary colour stands in
        // when no group colour is set.
        val color =
            if (model.groupColor != null) GroupHelper.getColorHex(model.groupColor?.color) else ShareHelper.getColor(
                itemView.context,
                R.color.colorPrimary
            )

        // The title colour is reset on every bind because bindExtra sets it to the primary colour
        // on a view that may be reused.
        txtTitle.setTextColor(titleColor)

        // A row with an image shows imgChannel, plus imgGroup if it is the company feed. A feed
        // without an image shows imgGroup over the placeholder. Any other row shows the
        // placeholder with its empty icon.
        imgChannel.visibility = if (hasImage) View.VISIBLE else View.GONE
        imgGroup.visibility = if (isWallPost) View.VISIBLE else View.GONE
        emptyChannelView.visibility = if (hasImage) View.GONE else View.VISIBLE
        imgEmptyChannel.visibility = if (isWallPost || hasImage) View.GONE else View.VISIBLE
        // The feed icon is restored on every bind since bindExtra swaps in the three-dot icon.
        imgGroup.setImageResource(R.drawable.ic_company_feed_no_bg)
        imgGroup.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        txtTitle.text = model.channel.name
        // Clears the bitmap so a reused view does not keep the previous row's image.
        imgChannel.setImageBitmap(null)

        if (hasImage) {
            model.channel.header?.let {
                ImageHelper.loadImageFromApi(
                    imgChannel,
                    WebApiUrl.getCropResourceUrl(
                        it.headerResourceId,
                        it.listResourceCropParametersCsv
                    ),
                    null
                )
            }
        } else {
            // The background gets the colour at half its alpha, e.g. an alpha of 255 becomes 128
            // (127.5 rounded).
            val background = emptyChannelView.background
            background.setColorFilter(
                Color.argb(
                    (Color.alpha(color) * 0.5f).roundToInt(),
                    Color.red(color),
                    Color.green(color),
                    Color.blue(color)
                ), PorterDuff.Mode.MULTIPLY
            )
            imgEmptyChannel.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Draws the discover row: a primary-coloured title and three-dot icon over a tinted
     * background, with imgChannel and imgEmptyChannel hidden.
     */
    private fun bindExtra(model: ChannelUIModel) {
        val color = ShareHelper.getColor(itemView.context, R.color.colorPrimary)

        txtTitle.setTextColor(color)
        txtTitle.text = model.channel.name

        imgGroup.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        imgGroup.setImageResource(R.drawable.ic_hor_three_dot)

        GroupHelper.setAlphaBackground(emptyChannelView, color)

        imgChannel.visibility = View.GONE
        imgGroup.visibility = View.VISIBLE
        txtTitle.visibility = View.VISIBLE
        imgEmptyChannel.visibility = View.GONE
        emptyChannelView.visibility = View.VISIBLE
    }
}
