/*
 * Writes a downloaded batch of skills and employee details to the local SQLite database, then
 * merges the lighter Employee list into the employee store state along with the paging reference
 * id and the newest update date. The resulting employee map is passed to UpdateTempPeopleAction so
 * the people side holds the same set.
 */
package drataren.workmates.kotlin.employee.action

import java.util.Date

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.store.actions.UpdateTempPeopleAction

class AddEmployeeAction(private val employees: List<EmployeeDetail>
                        , private val skills: List<EmployeeSkill>
                        , private val list: List<Employee>
                        , private val lastUpdate: Date?
                        , private val refId: String?) : ActionBase<EmployeeState>() {
    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    /**
     * Both database writes run before the state change, and they run even when state is null. In
     * that case newState is null and UpdateTempPeopleAction is started with a null map.
     */
    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        SQLiteHelper.addSkills(skills)
        SQLiteHelper.addEmployees(employees)

        val newState = state?.addEmployees(list, refId, lastUpdate)
        UpdateTempPeopleAction(newState?.employeeMap).start()
        return newState
    }

}
