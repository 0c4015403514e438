/*
 * Feed row for a kudos post that adds a badge view to the header and builds a clickable sentence
 * naming the giver and the recipients. The constructor picks one of two badge layouts and restyles
 * the attached one. bindData fills in the badge and recipients after the base text binding.
 * employeeText fills a localized template through three callbacks that LocalizeHelper calls for
 * names, the "others" link and the count.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.model.LocalizeModel
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity
import drataren.workmates.social.ui.KudosPostItemView

class KudosViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {
    private var kudosView: KudosPostItemView? = null

    init {
        // The attached layout is used whenever something is drawn beneath the post: a footer, a
        // share block or an empty share.
        val hasBadge = hasFooter() || extra.hasShare || extra.emptyShare
        val layout = if (hasBadge) R.layout.kudos_attached_post_view else R.layout.kudos_post_view
        // With a non-null root, inflate attaches the layout to headerView and returns headerView,
        // so findViewById searches the whole header for the badge view.
        kudosView = LayoutInflater.from(headerView.context).inflate(layout, headerView).findViewById(R.id.kudosItemView)
        txtText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)

        if (hasBadge) {
            val context = itemView.context
            kudosView?.changeStyle(R.drawable.kudos_border_shape, R.drawable.kudos_blue_dot_line, R.drawable.ic_play_blue,
                    ShareHelper.getColor(context, R.color.kudos_post_color),
                    ShareHelper.getColor(context, R.color.text_primary_color),
                    ShareHelper.getColor(context, R.color.background_sub_color))
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        kudosView?.bindBadge(model.feed.badge)
        kudosView?.bindGivenEmployees(model.givenToEmployees)
    }

    override fun openOtherEmployees() {
        // Does nothing when the model, the feed or the id list is null, and an empty list also
        // opens nothing.
        val employeeIds = model?.feed?.givenToEmployeeIds ?: return
        if (!employeeIds.isEmpty()) {
            KudosPeopleListActivity.startActivity(itemView.context, employeeIds.toTypedArray())
        }
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        val function = LocalizeFunc()
        val context = itemView.context
        val size = model.givenToEmployees.size

        val result = SpannableStringBuilder()
        // A list with 0 recipients also takes the "others" template.
        val resId = when (size) {
            1 -> R.string.name_gave_a_kudos_to_name
            2 -> R.string.name_gave_a_kudos_to_name_and_name
            else -> R.string.name_gave_a_kudos_to_name_and_others
        }

        function.name = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(`object`: LocalizeModel?): CharSequence? {
                val localizeModel = `object` as LocalizeModel?
                val index = localizeModel?.nameIndex
                // Index 0 is the author, and an index k from 1 upward maps to
                // givenToEmployees[k-1]. With 3 recipients, index 2 gives the second recipient,
                // and any index past the list yields null.
                if (index != null) {
                    if (index == 0) {
                        return FeedHelper.employeeText(context, model.author, employeeClick)
                    } else if (index - 1 < size) {
                        return FeedHelper.employeeText(context, model.givenToEmployees[index - 1], employeeClick)
                    }
                }
                return null
            }
        }

        function.other = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(`object`: LocalizeModel?): CharSequence? {
                val localizeModel = `object` as LocalizeModel?
                return FeedHelper.otherText(context, localizeModel?.text, otherEmployeeClick)
            }
        }

        function.numberFormat = object : IFunction1<LocalizeModel?, String> {
            override fun call(`object`: LocalizeModel?): String {
                // One less than the recipient count: for example, 4 recipients give "3".
                return (size - 1).toString()
            }
        }

        LocalizeHelper.localize(ShareHelper.getString(itemView, resId), result, function)
        return result
    }

    override val subText: String
        get() = ","
}
