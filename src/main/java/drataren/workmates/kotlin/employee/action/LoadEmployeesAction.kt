/*
 * Reloads the whole employee list from SQLite into the store state. It then republishes the
 * resulting employee map to the people side through UpdateTempPeopleAction.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.store.actions.UpdateTempPeopleAction

class LoadEmployeesAction : ActionBase<EmployeeState>() {

    /**
     * loadEmployees is called for its effect on state and its return value is discarded. The same
     * state object is then handed to the base applyChanged.
     */
    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        state?.loadEmployees(SQLiteHelper.loadEmployees())
        UpdateTempPeopleAction(state?.employeeMap).start()
        return super.applyChanged(state)
    }

    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }
}
