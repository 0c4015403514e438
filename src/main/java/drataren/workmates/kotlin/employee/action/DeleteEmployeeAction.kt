/*
 * Deletes one employee by id from SQLite and starts DeleteTempPeopleAction for the same id. It
 * returns the store state with that employee removed.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.people.store.actions.DeleteTempPeopleAction

class DeleteEmployeeAction(private val employeeId: String)
    : ActionBase<EmployeeState>() {

    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    /**
     * The database delete and the people-side action run even when state is null, and null is then
     * returned as the new state.
     */
    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        SQLiteHelper.deleteEmployee(employeeId)

        DeleteTempPeopleAction(employeeId).start()
        return state?.deleteEmployee(employeeId)
    }
}
