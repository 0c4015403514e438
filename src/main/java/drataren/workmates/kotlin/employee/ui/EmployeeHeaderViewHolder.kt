/*
 * Holds a header row whose content arrives through bindPeopleOut, which forwards the people-out
 * model to its PeopleOutView. bindData leaves the view untouched.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.View

import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.people.PeopleOutView
import drataren.workmates.social.models.PeopleOutModel

class EmployeeHeaderViewHolder(val view: View) : PagingViewHolder<EmployeeUIModel>(view) {

    private val peopleOutView : PeopleOutView = view.findViewById(R.id.peopleOutView)

    override fun bindData(model: EmployeeUIModel) {

    }

    fun bindPeopleOut(model: PeopleOutModel) {
        this.peopleOutView.bindData(model)
    }
}
