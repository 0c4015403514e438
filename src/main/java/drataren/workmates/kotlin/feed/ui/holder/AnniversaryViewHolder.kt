/*
 * Renders a work-anniversary feed card in one of two layouts, chosen once in the constructor by
 * hasBundle: a bundle layout that lists several employees, or a post layout for a single author.
 * The init block inflates the chosen layout into footerView and caches only the views that layout
 * uses, so each bind path reads its own subset of the nullable fields and leaves the rest null.
 * bindData runs the superclass binding first, then the bundle or normal binder. employeeText
 * builds the headline by picking a string template and giving LocalizeFunc callbacks that
 * LocalizeHelper.localize uses to fill it into a SpannableStringBuilder. isStatic switches between
 * an animated GIF look and a static background or tag look.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.StringHelper.toOrdinal
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.AnimationType
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.ShareHelper.buildBoldSpan
import drataren.workmates.kotlin.share.helper.ShareHelper.getString
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.model.LocalizeModel
import drataren.workmates.kotlin.share.view.EmployeeTagView
import drataren.workmates.people.ui.peopleList.KudosPeopleListActivity
import drataren.workmates.shared.ui.media.ResizeGifImageView
import drataren.workmates.social.timeline.ui.list.GivenPeopleHolder

class AnniversaryViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {
    private var anniversaryView: View? = null
    private var bundleGifView: ImageView?  = null
    private var employeeHolder: GivenPeopleHolder? = null
    private var normalGifView: ResizeGifImageView?  = null
    private var employeeTagView: EmployeeTagView? = null
    private var txtNumberYear: TextView? = null

    init {
        // The layout is fixed when the holder is built, so later binds assume the fields set in
        // the matching branch below and never re-inflate.
        val simpleView = if (hasBundle) R.layout.anniversary_bundle_view else R.layout.anniversary_post_view
        val view = LayoutInflater.from(itemView.context).inflate(simpleView, footerView, false)
        // Index 0 places the anniversary view ahead of any children footerView already has.
        footerView.addView(view, 0)
        if (hasBundle) {
            val groupView = view.findViewById<ViewGroup>(R.id.givenGroupView)
            employeeHolder = GivenPeopleHolder(groupView, Color.BLACK)
            anniversaryView = view.findViewById(R.id.anniversaryView)
            bundleGifView = view.findViewById(R.id.gifAnniversary)
            // In static mode the card loses its margins and its GIF, and gets a fixed background
            // drawable instead.
            if (isStatic) {
                if (anniversaryView?.layoutParams is ViewGroup.MarginLayoutParams) {
                    val layoutParams = anniversaryView?.layoutParams as ViewGroup.MarginLayoutParams
                    layoutParams.setMargins(0, 0, 0, 0)
                }

                ShareHelper.visibleView(bundleGifView, false)
                anniversaryView?.setBackgroundResource(R.drawable.anniversary_bg)
            }

            employeeHolder?.setOpenTitle(ShareHelper.getString(itemView, R.string.Happy_Anniversary))
        } else {
            txtNumberYear = view.findViewById(R.id.txtNumberAnniversary)
            employeeTagView = view.findViewById(R.id.employeeTagView)
            normalGifView = view.findViewById(R.id.imgAnniversary)
            // Static mode shows only the tag view; animated mode shows the GIF and the year text
            // and hides the tag.
            ShareHelper.visibleView(employeeTagView, isStatic)
            ShareHelper.visibleView(normalGifView, !isStatic)
            ShareHelper.visibleView(txtNumberYear, !isStatic)
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        if (hasBundle) bindBundleAnniversary(model)
        else bindNormalAnniversary(model)
    }

    override fun openOtherEmployees() {
        // Nothing opens when there is no model, and the list activity starts only if at least one
        // employee id was extracted.
        val bundleEmployees = model?.bundleEmployees ?: return
        val ids = EmployeeHelper.getEmployeeIds(bundleEmployees)
        if (ids.isNotEmpty()) KudosPeopleListActivity.startActivity(itemView.context, ids.toTypedArray(), ShareHelper.getString(itemView, R.string.Happy_Anniversary))
    }

    override fun bundleTitle(): String = ShareHelper.getString(itemView, R.string.Happy_Anniversary)

    override fun employeeText(model: FeedUIModel): CharSequence {
        val context = itemView.context
        val localizeFunc = LocalizeFunc()
        val builder = SpannableStringBuilder()

        val text: String
        if (hasBundle) {
            val size = model.bundleEmployees.size
            // The template depends on the bundle size: 0 gives empty text, 1, 2 and 3 each have
            // their own template, and 4 or more share the "others" template.
            text = when (size) {
                0 -> {
                    ""
                }

                1 -> {
                    context.resources.getString(R.string.name_work_anniversary)
                }

                2 -> {
                    context.resources.getString(R.string.It_is_name_and_name_anniversary)
                }

                3 -> {
                    context.resources.getString(R.string.It_is_name_and_other_anniversary)
                }

                else -> {
                    context.resources.getString(R.string.It_is_name_and_others_anniversary)
                }
            }

            // Returns null when the template asks for a name index past the list, so with 2
            // employees an index of 2 yields null.
            localizeFunc.name = IFunction1 { arg: LocalizeModel? ->
                var item: CharSequence? = null
                if (arg != null) {
                    if (arg.nameIndex < size) item = FeedHelper.employeeText(context, model.bundleEmployees[arg.nameIndex], employeeClick)
                }

                item
            }

            localizeFunc.other = IFunction1 { arg: LocalizeModel? -> FeedHelper.otherText(context, arg?.text, otherEmployeeClick) }
            // Counts the employees after the first one, so a bundle of 5 formats as "4".
            localizeFunc.numberFormat = IFunction1 { return@IFunction1 (size - 1).toString() }
        } else {
            val startDate = model.author?.startDate
            val numberOfYears = model.feed.numberOfAnniversaryYears
            // Inactive authors get their own template; a null author also falls to the inactive
            // one.
            val resourceText = if (model.author?.isActive == true) R.string.name_work_anniversary else R.string.inactive_name_work_anniversary
            text = itemView.resources.getString(resourceText)

            localizeFunc.name = IFunction1 { FeedHelper.employeeText(context, model.author, employeeClick) }
            localizeFunc.date = IFunction1 { ShareHelper.buildBoldSpan(DateHelper.normalFormat(startDate)) }
            // Both number placeholders render the same ordinal of the year count.
            localizeFunc.number = IFunction1 { toOrdinal(numberOfYears) }
            localizeFunc.numberFormat = IFunction1 { toOrdinal(numberOfYears) }
        }

        LocalizeHelper.localize(text, builder, localizeFunc)
        return builder
    }

    private fun bindNormalAnniversary(model: FeedUIModel) {
        val number = model.feed.numberOfAnniversaryYears

        if (isStatic) {
            // The plural suffix is added only above 1, so 1 gives "1 YEAR" and 3 gives "3 YEARS";
            // 0 also stays singular.
            val gifTitle = "$number YEAR" + if (number <= 1) "" else "S"
            employeeTagView?.update(R.drawable.anniversary_bg,
                    R.drawable.bg_anniversary_text,
                    itemView.resources.getString(R.string.Happy_Anniversary),
                    itemView.resources.getString(R.string.Thank_you_for_your_great_work),
                    model.author,
                    gifTitle)
        } else {
            val displayMetrics = itemView.resources.displayMetrics
            val density = displayMetrics.density
            val animation: Int
            // This uses the same singular rule in short form, so 2 gives "2 YRS".
            txtNumberYear?.text = "$number YR" + if (number <= 1) "" else "S"
            // Lion gets its own GIF, 42dp top padding and blue100 text; every other animation
            // value falls through to the quokka GIF with 25dp and blue300.
            if (model.feed.animation === AnimationType.Lion) {
                // Converts dp to pixels with rounding: at density 2.0, 42 * 2 + 0.5 = 84.5
                // truncates to 84 px.
                val shiftTop = (42 * density + 0.5f).toInt()
                animation = R.drawable.anniversary_lion
                val resources = itemView.resources
                normalGifView?.setImageDrawable(ShareHelper.getGifDrawable(resources, animation))
                txtNumberYear?.setPadding(0, shiftTop, 0, 0)

                val context = itemView.context
                txtNumberYear?.setTextColor(ShareHelper.getColor(context, R.color.blue100))
            } else {
                val shiftTop = (25 * density + 0.5f).toInt()
                animation = R.drawable.anniversary_quokka
                val resources = itemView.resources
                normalGifView?.setImageDrawable(ShareHelper.getGifDrawable(resources, animation))
                txtNumberYear?.setPadding(0, shiftTop, 0, 0)

                val context = itemView.context
                txtNumberYear?.setTextColor(ShareHelper.getColor(context, R.color.blue300))
            }
        }
    }

    private fun bindBundleAnniversary(model: FeedUIModel) {
        // Only Lion picks the lion bundle GIF; every other animation type shows the panda.
        val drawableId: Int = if (model.feed.animation === AnimationType.Lion) {
            R.drawable.anniversary_bundle_lion
        } else { R.drawable.anniversary_bundle_panda }

        val resources = itemView.resources
        bundleGifView?.setImageDrawable(ShareHelper.getGifDrawable(resources, drawableId))
        // The employee group is rebound on every bind, so a recycled holder shows the current
        // bundle rather than the previous one.
        employeeHolder?.bindNewGivenPeople(model.bundleEmployees)
    }
}
