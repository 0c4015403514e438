/*
 * Renders a birthday entry in the feed, either for one person or as a bundle listing several
 * people, and either as a static card or as an animated GIF. The init block inflates only one of
 * two layouts into the footer and keeps just that layout's views, so the bind methods use
 * null-safe calls on the views of the other layout. bindData lets the parent bind first and then
 * fills the chosen layout. employeeText builds the clickable headline by picking a localized
 * template and supplying callbacks that LocalizeHelper calls to fill its placeholders.
 */
package drataren.workmates.kotlin.feed.ui.holder

import drataren.android.framework.function.IFunction1

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.AnimationType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.view.EmployeeTagView
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder

class BirthdayViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {
    private var gifImageView: ResizeGifImageView? = null
    private var employeeTagView: EmployeeTagView? = null
    // for bundle
    private var employeeHolder: GivenPeopleHolder? = null
    private var bundleGifView: ImageView? = null
    private var birthdayView: ViewGroup? = null


    init {
        // hasBundle is read once here, so the layout is fixed when the holder is built, and
        // bindData later takes the branch matching the same flag.
        val viewRes: Int = if (hasBundle) R.layout.birthday_bundle_view else R.layout.birthday_post_view
        // The view is inflated without attaching and then added at index 0, so it sits before any
        // children the footer already has.
        val contentView: View = LayoutInflater.from(itemView.context).inflate(viewRes, footerView, false)
        footerView.addView(contentView, 0)
        if (hasBundle) {
            val givenPeopleView = contentView.findViewById<ViewGroup>(R.id.givenGroupView)
            employeeHolder = GivenPeopleHolder(givenPeopleView, Color.BLACK)
            bundleGifView = contentView.findViewById(R.id.gifBirthday)
            birthdayView = contentView.findViewById(R.id.birthdayView)
            // In static mode the bundle drops its margins, hides its GIF and shows the birthday
            // background drawable instead.
            if (isStatic) {
                val lp = birthdayView?.layoutParams
                if (lp is ViewGroup.MarginLayoutParams) {
                    lp.setMargins(0, 0, 0, 0)
                }
                ShareHelper.visibleView(bundleGifView, false)
                birthdayView?.setBackgroundResource(R.drawable.birthday_bg)
            }
            employeeHolder?.setOpenTitle(ShareHelper.getString(itemView, R.string.Happy_Birthday))
        } else {
            employeeTagView = contentView.findViewById(R.id.employeeTagView)
            gifImageView = contentView.findViewById(R.id.imgBirthday)
            // Exactly one of the tag view and the GIF view is shown, matching the branch that
            // bindNormalBirthday takes.
            ShareHelper.visibleView(employeeTagView, isStatic)
            ShareHelper.visibleView(gifImageView, !isStatic)
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        if (hasBundle) {
            bindBundleBirthday(model)
        } else {
            bindNormalBirthday(model)
        }
    }

    /**
     * Opens the people list only when the bundle yields at least one employee id; a null bundle or
     * an empty id list does nothing.
     */
    override fun openOtherEmployees() {
        model?.bundleEmployees?.let {
            val ids = EmployeeHelper.getEmployeeIds(it)
            if (ids.isNotEmpty()) {
                KudosPeopleListActivity.startActivity(itemView.context,
                        ids.toTypedArray(), ShareHelper.getString(itemView, R.string.Happy_Birthday))
            }
        }
    }

    override fun bundleTitle(): String {
        return ShareHelper.getString(itemView, R.string.Happy_Birthday)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        var message = ""
        val localize = LocalizeFunc()
        val context = itemView.context
        val body = SpannableStringBuilder()
        if (hasBundle) {
            val size = model.bundleEmployees.size
            // The template is chosen by head count, so zero employees pass an empty template to
            // LocalizeHelper.
            message = when (size) {
                0 -> ""
                1 -> context.resources.getString(R.string.It_is_name_birthday)
                2 -> context.resources.getString(R.string.It_is_name_and_name_birthday)
                3 -> context.resources.getString(R.string.It_is_name_and_other_birthday)
                else -> context.resources.getString(R.string.It_is_name_and_others_birthday)
            }
            // Called for each name placeholder with nameIndex choosing the employee; a null
            // argument or an index at or beyond size returns null instead of throwing.
            localize.name = IFunction1 {
                return@IFunction1 if (it != null && it.nameIndex < size) {
                    FeedHelper.employeeText(context = context, action = employeeClick, employee = model.bundleEmployees[it.nameIndex])
                } else null
            }
            //need render clickable for others
            localize.other = IFunction1 { model ->
                FeedHelper.otherText(context = context, otherAction = otherEmployeeClick, text = model?.text)
            }
            // Counts everyone after the first employee, e.g. 4 employees give "3" and 3 employees
            // give "2".
            localize.numberFormat = IFunction1 { "${size - 1}" }
        } else {
            // A single post always names its author, so only the name callback is set here and the
            // other and numberFormat callbacks are left unset.
            message = itemView.resources.getString(R.string.It_is_name_birthday)
            localize.name = IFunction1 {
                FeedHelper.employeeText(context = context, action = employeeClick, employee = model.author)
            }
        }

        LocalizeHelper.localize(message, body, localize)
        return body
    }

    private fun bindNormalBirthday(model: FeedUIModel) {
        if (isStatic) {
            employeeTagView?.update(R.drawable.birthday_bg,
                    R.drawable.bg_birthday_text,
                    itemView.resources.getString(R.string.Happy_Birthday),
                    itemView.resources.getString(R.string.Best_wishes_to_you),
                    model.author,
                    DateHelper.getMonthString(model.feed.createdOn))
        } else {
            // Any animation other than Shark falls back to the red panda GIF.
            val gifIdRes = if (model.feed.animation == AnimationType.Shark) R.drawable.birthday_shark else R.drawable.birthday_red_panda
            gifImageView?.setImageDrawable(ShareHelper.getGifDrawable(itemView.resources, gifIdRes))
        }
    }

    private fun bindBundleBirthday(model: FeedUIModel) {
        // As in the single case, any animation other than Shark uses the panda GIF.
        val gifIdRes = if (model.feed.animation == AnimationType.Shark) R.drawable.birthday_bundle_shark else R.drawable.birthday_bundle_panda
        bundleGifView?.setImageDrawable(ShareHelper.getGifDrawable(itemView.resources, gifIdRes))
        employeeHolder?.bindNewGivenPeople(model.bundleEmployees)
    }
}
