/*
 * Compound view that shows one employee as a tag: name, photo, title, subtitle and an optional
 * info line over configurable backgrounds. The layout is inflated once in init and its child views
 * are cached in fields. Tapping the photo or the employee area opens the people detail screen for
 * the id last set by update or updateEmployee. Tapping does nothing while no id is set.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.models.People
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class EmployeeTagView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val mainView: View
    private val txtName: TextView
    private val imgEmployee: ImageView
    private val txtSubTitle: TextView
    private val txtTitle: TextView
    private val employeeView: View
    private val txtInfo: TextView
    /**
     * Null until an employee or person is bound. Passing a null employee to update clears it
     * again, which turns the click into a no-op.
     */
    private var employeeId: String? = null

    init {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.view_employee_tag,
                this, false
            )

        employeeView = view.findViewById(R.id.employeeView)
        txtName = view.findViewById(R.id.txtEmployeeName)
        imgEmployee = view.findViewById(R.id.imgEmployee)
        txtSubTitle = view.findViewById(R.id.txtSubTitle)
        txtTitle = view.findViewById(R.id.txtTitle)
        txtInfo = view.findViewById(R.id.txtInfo)
        mainView = view
        // Inflated detached and added here, so the root can be kept as mainView for the background
        // changes in update.
        addView(mainView)
        imgEmployee.setOnClickListener { openPeopleDetail() }
        employeeView.setOnClickListener { openPeopleDetail() }
    }

    private fun openPeopleDetail() {
        val id = employeeId ?: return
        PeopleDetailActivity.startActivity(context, id, imgEmployee)
    }

    /**
     * bgResId sets the background of the whole tag and bgTag the background of the employee area.
     * The info line is hidden when info is empty.
     */
    fun update(
        bgResId: Int,
        bgTag: Int,
        title: String?,
        subTitle: String?,
        employee: Employee?,
        info: String?
    ) {
        txtInfo.text = info
        txtTitle.text = title
        this.employeeId = employee?.id
        txtSubTitle.text = subTitle
        txtName.text = employee?.fullName

        mainView.setBackgroundResource(bgResId)
        employeeView.setBackgroundResource(bgTag)

        UIHelper.setVisibility(txtInfo, !StringHelper.isEmpty(info))
        UIHelper.setPeopleImageView(imgEmployee, EmployeeHelper.getEmployeeImageUrl(employee))
    }

    /**
     * Rebinds only the id, name and photo from a People model. Titles, info and backgrounds stay
     * as the last update call set them.
     */
    fun updateEmployee(people: People?) {
        this.employeeId = people?.id
        txtName.text = people?.fullName
        UIHelper.setPeopleImageView(imgEmployee, PeopleHelper.getPeopleImageResourceUrl(people))
    }
}
