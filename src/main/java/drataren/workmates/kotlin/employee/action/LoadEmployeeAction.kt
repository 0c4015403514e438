/*
 * Loads one employee's full detail from SQLite and builds a people record from it. That record
 * goes through LoadPeopleAction and then UpdatePeopleAction, and the detail becomes the current
 * employee in the store state.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.business.PeopleHelper
import drataren.workmates.people.store.actions.LoadPeopleAction
import drataren.workmates.people.store.actions.UpdatePeopleAction

class LoadEmployeeAction(private val employeeId: String)
    : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        val detail = SQLiteHelper.loadEmployeeDetail(employeeId)

        // add in People Store
        val people = PeopleHelper.createFullPeople(detail)
        // people is asserted non-null, so a null from createFullPeople throws here. Stored skill
        // ids are copied in only when the record already has a skills object.
        if (people!!.skills != null) {
            people.skills!!.skillIds = SQLiteHelper.getEmployeeSkill(employeeId)
        }

        LoadPeopleAction(people).start()

        UpdatePeopleAction(people).start()

        return state?.updateCurrentEmployee(detail)
    }
}
