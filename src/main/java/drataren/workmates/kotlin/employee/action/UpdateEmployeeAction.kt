/*
 * Saves one edited employee detail to SQLite and applies the matching Employee summary to the
 * store state. Before saving, canUpdateSkill is taken from the stored copy, so the value passed in
 * is replaced.
 */
package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper

class UpdateEmployeeAction(private val detail: EmployeeDetail
                        , private val employee: Employee
) : ActionBase<EmployeeState>() {
    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        val id = this.detail.id
        // With a null id the passed canUpdateSkill is kept. With an id but no stored row, it
        // becomes false.
        if (id != null) {
            val item = SQLiteHelper.loadEmployeeDetail(id)
            this.detail.canUpdateSkill = item?.canUpdateSkill ?: false
        }

        SQLiteHelper.addEmployee(this.detail)

        return state?.updateEmployee(employee)
    }

}
