/*
 * Renders a spotlight feed post on top of the inherited text-post holder. The constructor inflates
 * the spotlight layout into the inherited footerView and wires a button that opens the detail
 * screen. bindData fills the author name, the first question and answer, a location and position
 * line, and a large avatar. employeeText builds the header sentence. bindData calls super.bindData
 * before anything else, and the click listener reads the inherited model when the click happens,
 * so it always acts on the most recently bound feed.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.shared.ui.media.RoundImageView
import drataren.workmates.shared.ui.recyclerView.GeneralRoundedButton
import drataren.workmates.shared.utilities.CollectionHelper
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.ui.widget.SpotlightDetailActivity

class SpotlightViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {
    /**
     * Separator placed between the location and the position when both fit on one line.
     */
    private val DOT = "•"
    /**
     * Forwarded to SpotlightDetailActivity when the see-spotlight button is clicked.
     */
    private var isExternalSource = false

    private val txtFullName: TextView
    private val txtFirstAnswer: TextView
    private val txtFirstQuestion: TextView
    private val txtLocationPositionTitle: TextView
    private val txtLocationPositionTitleExtra: TextView
    private val btnEmployee: GeneralRoundedButton
    private val viewBody: FrameLayout
    private val imgBackground: RoundImageView
    private val imgLargeAvatar: ImageView
    private val btnSeeSpotlight: GeneralRoundedButton

    init {
        val context = itemView.context

        // Passing footerView as the parent with attachToRoot false gives the layout the right
        // layout params without attaching it. addView at index 0 then places it before any
        // children footerView already holds.
        val layoutView = LayoutInflater.from(context).inflate(R.layout.spotlight_post_view, footerView, false)
        footerView.addView(layoutView, 0)

        txtFullName = layoutView.findViewById(R.id.txtFullName)
        txtFirstAnswer = layoutView.findViewById(R.id.txtFirstAnswer)
        txtFirstQuestion =  layoutView.findViewById(R.id.txtFirstQuestion)
        txtLocationPositionTitle = layoutView.findViewById(R.id.txtLocationPositionTitle)
        txtLocationPositionTitleExtra = layoutView.findViewById(R.id.txtLocationPositionTitleExtra)
        btnEmployee = layoutView.findViewById(R.id.btnEmployee)
        viewBody = layoutView.findViewById(R.id.viewSpotlightBody)
        imgBackground = layoutView.findViewById(R.id.imgBackground)
        imgLargeAvatar = layoutView.findViewById(R.id.imgLargeAvatar)
        btnSeeSpotlight = layoutView.findViewById(R.id.btnSeeSpotlight)

        btnSeeSpotlight.setOnClickListener {
            // A click before any model is bound does nothing. Otherwise it uses the feed bound at
            // the moment of the click, not at construction.
            val feed = model?.feed ?: return@setOnClickListener

            SpotlightDetailActivity.startActivity(itemView.context, feed.groupId, feed.id, isExternalSource)
        }
    }

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        val feed = model.feed
        val largeAvatarParams = imgLargeAvatar.layoutParams
        // The avatar height is three fifths of the window width. Multiplying before dividing keeps
        // integer precision, so a 1080 px width gives 1080 * 3 / 5 = 648 px.
        largeAvatarParams.height = UIHelper.getWindowSize(itemView.context).x * 3 / 5
        imgLargeAvatar.layoutParams = largeAvatarParams

        // Only the first question and answer pair is shown. If the list is null or empty, qa is
        // null and both text fields get the trimmed null value.
        val hasQAndA = !CollectionHelper.isEmpty(feed.spotlightQuestionsAndAnswers)
        val qa = if (hasQAndA) feed.spotlightQuestionsAndAnswers?.get(0) else null
        val hasLocationName = !StringHelper.isEmpty(model.locationName)
        val hasPosition = !StringHelper.isEmpty(model.positionName)

        txtFullName.text = model.author?.fullName
        txtFirstAnswer.text = StringHelper.trim(qa?.answer)
        txtFirstQuestion.text = StringHelper.trim(qa?.question)
        // The holder is recycled, so the second line is hidden on every bind. Only the overflow
        // branch below shows it again.
        txtLocationPositionTitleExtra.visibility = View.GONE

        if (hasPosition && hasLocationName) {
            val positionName = StringHelper.toUpperCase(model.positionName)
            val locationName = StringHelper.toUpperCase(model.locationName)
            val text = locationName + " " + DOT + " " + positionName
            val screenWidth = UIHelper.getWindowSize(itemView.context).x
            // The space available is the screen width minus 71dp. For example, a 1080 px screen at
            // density 3 leaves 1080 - 213 = 867 px for the combined text.
            val width = screenWidth - drataren.android.utils.ui.UIHelper.dp2Px(71f).toInt()

            // Split location and position over two lines when they don't fit on one
            if (UIHelper.getTextWidth(text, txtLocationPositionTitle.paint) > width) {
                txtLocationPositionTitle.text = locationName
                txtLocationPositionTitleExtra.text = positionName
                txtLocationPositionTitleExtra.visibility = View.VISIBLE
            } else {
                txtLocationPositionTitle.text = text
            }
        } else if (hasPosition) {
            txtLocationPositionTitle.text = StringHelper.toUpperCase(model.positionName)
        } else if (hasLocationName) {
            txtLocationPositionTitle.text = StringHelper.toUpperCase(model.locationName)
        }

        // Clears the avatar left by a recycled post, so the previous author's image is not shown
        // while the new URL loads.
        imgLargeAvatar.setImageDrawable(null)
        ShareHelper.visibleView(txtLocationPositionTitle, hasLocationName || hasPosition)
        UIHelper.setPeopleImageView(imgLargeAvatar, EmployeeHelper.getEmployeeImageUrl(model.author))
    }

    /**
     * Picks the plural string only when years > 1, so 0 and 1 both use the singular form.
     * LocalizeHelper then fills the name placeholder with clickable employee text and the number
     * placeholder with the year count.
     */
    override fun employeeText(model: FeedUIModel): CharSequence {
        val func = LocalizeFunc()
        val builder = SpannableStringBuilder()
        val years = model.feed.numberOfAnniversaryYears
        var text: String = if (years > 1) {
            ShareHelper.getString(itemView, R.string.it_is_name_a_spotlight_thank_you_for_number_years_of_hard_work)
        } else {
            ShareHelper.getString(itemView, R.string.it_is_name_a_spotlight_thank_you_for_number_year_of_hard_work)
        }

        func.name = IFunction1{
            FeedHelper.employeeText(itemView.context, model.author, employeeClick)
        }

        func.number = IFunction1{
            years.toString()
        }


        LocalizeHelper.localize(text, builder, func)
        return builder
    }
}
