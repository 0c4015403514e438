/*
 * Renders an employee leave or status post. bindData chooses a background and a status icon from
 * the LeaveType, and a null status is treated as Available. employeeText picks a present-tense
 * sentence when the status is active now and a past-tense one otherwise, then fills in the name
 * and an optional return date. The tense helpers treat a null type as out of office, while
 * bindData treats a null status as Available.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.content.res.Resources
import android.text.SpannableStringBuilder
import android.view.View
import kotlin.jvm.internal.Ref
import drataren.android.framework.function.IFunction1
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.LeaveType
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import java.util.Date

class StatusViewHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)

        // Available, and any LeaveType not listed, fall through to the available background.
        val status = model.feed.status ?: LeaveType.Available
        val backgroundId = when (status) {
            LeaveType.BusinessTrip -> R.drawable.feed_item_business_bg
            LeaveType.Vacation -> R.drawable.feed_item_vacation_bg
            LeaveType.Parental -> R.drawable.feed_item_parental_bg
            LeaveType.OutOfOffice -> R.drawable.feed_item_ooo_bg
            LeaveType.Remote -> R.drawable.feed_item_remote_bg
            LeaveType.Sick -> R.drawable.feed_item_sick_bg
            else -> R.drawable.feed_item_available_bg
        }

        val statusIcon = FeedHelper.getLeaveStatusIcon(status)
        profileView.bindStatus(statusIcon)
        mainView.setBackgroundResource(backgroundId)
    }

    override val subText: String
        get() = ","

    override fun employeeText(model: FeedUIModel): CharSequence {
        // A mutable box read by the date lambda. Its element stays null when no return date
        // qualifies.
        val date = Ref.ObjectRef<Date>()
        val func = LocalizeFunc()
        val builder = SpannableStringBuilder()
        val feed = model.feed
        val returningOn = feed.returningOn
        val leavingOn = feed.leavingOn

        // The return date is used only when it exists and DateHelper.compare finds it different
        // from the leaving date. For example, leaving and returning on the same day gives hasDate
        // = false, so a plain sentence without "until" is chosen.
        if (returningOn != null && (leavingOn == null || DateHelper.compare(returningOn, leavingOn) != 0)) {
            date.element = returningOn
        }

        val isCurrentStatus = feed.isStatusNowActive
        val hasDate = date.element != null

        // Selects present tense ("is") for a status active now and past tense ("was") for any
        // other.
        val text = if (isCurrentStatus) {
            getText(itemView.resources, feed.status, hasDate)
        } else {
            getPassText(itemView.resources, feed.status, hasDate)
        }

        func.name = IFunction1{
            FeedHelper.employeeText(itemView.context, model.author, employeeClick)
        }

        // Formats the return date and wraps it in bold. It reads date.element, which holds the
        // value assigned above.
        func.date = IFunction1{
            ShareHelper.buildBoldSpan(FeedHelper.getDateFormat(date.element))
        }

        LocalizeHelper.localize(text, builder, func)
        return builder
    }

    /**
     * Starts from the out-of-office string and keeps it when the type is null. The when then picks
     * a string by type, and each branch uses the until-date variant only when hasDate is true. For
     * example, Vacation with hasDate true gives name_is_on_vacation_until_date, and OutOfOffice or
     * Available fall to the else branch.
     */
    private fun getText(resources: Resources, type : LeaveType?, hasDate: Boolean): String {
        var resId = if (hasDate) R.string.name_is_out_of_office_until_date else R.string.name_is_out_of_office

        if (type != null) {
            resId = when (type) {
                LeaveType.BusinessTrip -> if (hasDate) R.string.name_is_on_a_business_trip_until_date else R.string.name_is_on_a_business_trip
                LeaveType.Vacation -> if (hasDate) R.string.name_is_on_vacation_until_date else R.string.name_is_on_vacation
                LeaveType.Parental -> if (hasDate) R.string.name_is_on_parental_leave_until_date else R.string.name_is_on_parental_leave
                LeaveType.Remote -> if (hasDate) R.string.name_is_working_remote_until_date else R.string.name_is_working_remote
                LeaveType.Sick -> if (hasDate) R.string.name_is_sick_until_date else R.string.name_is_sick
                else -> if (hasDate) R.string.name_is_out_of_office_until_date else R.string.name_is_out_of_office
            }
        }

        return resources.getString(resId)
    }

    /**
     * Mirrors getText with the past-tense "was" strings and the same type-to-string mapping,
     * including the out-of-office default for null and unlisted types.
     */
    private fun getPassText(resources: Resources, type : LeaveType?, hasDate: Boolean): String {
        var resId = if (hasDate) R.string.name_was_out_of_office_until_date else R.string.name_was_out_of_office

        if (type != null) {
            resId = when (type) {
                LeaveType.BusinessTrip -> if (hasDate) R.string.name_was_on_a_business_trip_until_date else R.string.name_was_on_a_business_trip
                LeaveType.Vacation -> if (hasDate) R.string.name_was_on_vacation_until_date else R.string.name_was_on_vacation
                LeaveType.Parental -> if (hasDate) R.string.name_was_on_parental_leave_until_date else R.string.name_was_on_parental_leave
                LeaveType.Remote -> if (hasDate) R.string.name_was_working_remote_until_date else R.string.name_was_working_remote
                LeaveType.Sick -> if (hasDate) R.string.name_was_sick_until_date else R.string.name_was_sick
                else -> if (hasDate) R.string.name_was_out_of_office_until_date else R.string.name_was_out_of_office
            }
        }

        return resources.getString(resId)
    }
}
