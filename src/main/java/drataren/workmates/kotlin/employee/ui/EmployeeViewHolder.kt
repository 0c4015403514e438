/*
 * Binds one employee row: name, position, presence dot, time-off status icon, avatar, optional
 * letter header and kudos badge. bindData stores the model that the click listeners and
 * setHeaderText read later, so it must run first for the row to reflect its current item. Tapping
 * the row opens the person's detail, and tapping the kudos area opens their kudos detail.
 */
package drataren.workmates.kotlin.employee.ui

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.home.model.KudosLeaderType
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kudos.ui.KudosDetailActivity
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemUIHelper
import drataren.workmates.social.models.LeaveTypeDisplayConfig

class EmployeeViewHolder(itemView: View, private val loginId: String?, private val showHeader : Boolean = false) : PagingViewHolder<EmployeeUIModel>(itemView) {

    private val txtSub: TextView = itemView.findViewById(R.id.txtSub)
    private val txtName: TextView = itemView.findViewById(R.id.txtName)
    private val imgMain: ImageView = itemView.findViewById(R.id.imgMain)
    private val txtHeader: TextView = itemView.findViewById(R.id.txtHeader)
    private val imgStatus: ImageView = itemView.findViewById(R.id.imgStatus)
    private val imgPresence: ImageView = itemView.findViewById(R.id.imgPresence)
    private val kudosView: View = itemView.findViewById(R.id.kudosView)
    private val imgKudos: ImageView = itemView.findViewById(R.id.imgKudos)
    private val txtKudosCount: TextView = itemView.findViewById(R.id.txtKudosCount)

    /**
     * This is 100 dp converted to pixels once, and it is used as right padding on the name for
     * inactive users.
     */
    private var rightPading: Int = UIHelper.convertDpToPx(itemView.resources, 100)

    init {
        itemView.setOnClickListener {
            // Both listeners read the model at click time, so a click before the first bind does
            // nothing.
            val model = this.model ?: return@setOnClickListener

            PeopleDetailActivity.startActivity(itemView.context, model.employee.id, imgMain)
        }

        kudosView.setOnClickListener {
            val model = this.model ?: return@setOnClickListener

            KudosDetailActivity.startActivity(itemView.context, model.employee.id, model.employee.fullName)
        }
    }

    override fun bindData(model: EmployeeUIModel) {
        val position = model.positionName
        val activeUser = EmployeeHelper.isActiveUser(model.employee)
        // The two flags are never both true: showTimeOff needs time-off turned off in settings,
        // and isTimeOff needs it on. Kotlin's and does not short-circuit, so both calls on each
        // line always run.
        val showTimeOff = !SettingStore.isTimeOffEnabled and model.employee.isOnLeave()
        val isTimeOff = SettingStore.isTimeOffEnabled and model.employee.isTimeOff()

        this.model = model

        txtSub.text = position
        txtName.text = model.employee.fullName
        txtName.typeface = if (loginId == model.employee.id) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        imgPresence.setImageResource(if (model.isOnline) R.drawable.status_online else R.drawable.status_offline)
        // The icon is replaced only when one flag holds; the visibility call below hides the view
        // otherwise.
        if (showTimeOff) {
            val leaveDisplayConfig: LeaveTypeDisplayConfig? = SocialItemUIHelper.getLeaveDisplayConfig(
                PeopleHelper.getLeaveStatus(model.employee.leaveStatus)
            )
            if (leaveDisplayConfig != null) {
                imgStatus.setImageResource(leaveDisplayConfig.iconId)
            }
        }else if (isTimeOff){
            imgStatus.setImageResource(R.drawable.ic_time_off_list)
        }

        txtName.setPadding(0, 0, if (activeUser) 0 else rightPading, 0)

        UIHelper.setVisibility(txtHeader, showHeader)
        UIHelper.setVisibility(txtSub, !StringHelper.isEmpty(position))
        // The status icon shows only for active users in one of the two time-off states.
        UIHelper.setVisibility(imgStatus, activeUser and (showTimeOff or isTimeOff))

        UIHelper.setPeopleImageView(imgMain, EmployeeHelper.getEmployeeImageUrl(model.employee))
    }

    fun setHeaderText(position: Int, prevItem: EmployeeUIModel?) {
        if (!showHeader) return

        // Headers compare first-name initials, while the adapter's index uses full names.
        val prevName = if (!StringHelper.isEmpty(prevItem?.employee?.firstName)) prevItem?.employee?.firstName?.get(0) else null
        val curName = if (!StringHelper.isEmpty(model?.employee?.firstName)) model?.employee?.firstName?.get(0) else null
        // A non-letter initial collapses to #, and an empty first name gives an empty header.
        var charPrev = if (prevName != null && !prevName.isLetter()) '#' else prevName
        val charCur = if (curName != null && !curName.isLetter()) '#' else curName

        val headerPrev = if (charPrev == null) "" else StringHelper.removeAccentString(charPrev.toString())
        val headerCur = if (charCur == null) "" else StringHelper.removeAccentString(charCur.toString())

        // Example: a previous Adam and a current anna yield A and a, which match ignoring case, so
        // the header is cleared. Position 0 always shows its own letter.
        txtHeader.text = if (position > 0 && StringHelper.equalsIgnoreCase(headerPrev, headerCur)) null else headerCur
    }

    /**
     * Shows the kudos area and hides the presence dot. GOLD and SILVER get their own icons, and
     * any other leader type gets the bronze one.
     */
    fun bindKudosLeader(kudosCount: Int, leaderType: KudosLeaderType) {
        UIHelper.setVisibility(kudosView, true)
        UIHelper.setVisibility(imgPresence, false)
        txtKudosCount.text = "$kudosCount"

        imgKudos.setImageResource(when (leaderType) {
            KudosLeaderType.GOLD -> R.drawable.ic_kudos_gold
            KudosLeaderType.SILVER -> R.drawable.ic_kudos_silver
            else -> R.drawable.ic_kudos_bronze
        })
    }
}
