/*
 * Feed row for a time-off status post. It puts a time-off icon and background on top of the base
 * binding and builds the header text from the author, the return date and the availability status.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.view.View
import drataren.workmates.R
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper

class LeaveStatusHolder(itemView: View, extra: ExtraFeedHolder) : TextViewHolder(itemView, extra) {

    override fun bindData(model: FeedUIModel) {
        super.bindData(model)
        profileView.bindStatus(R.drawable.ic_time_off_list)
        mainView.setBackgroundResource(R.drawable.feed_item_time_off_bg)
    }

    override fun employeeText(model: FeedUIModel): CharSequence {
        // The present-tense template applies while the status is still active, and the past-tense
        // one once it has ended.
        val resId = if (model.feed.isStatusNowActive)
            R.string.name_is_out_of_office_until_date_with_time_off
        else
            R.string.name_was_out_of_office_until_date_with_time_off

        val format = itemView.resources.getString(resId)
        return FeedHelper.statusText(itemView.context, format, model.author, model.feed.returningOn, model.feed.timeOffAvailabilityStatus, employeeClick)
    }
}
