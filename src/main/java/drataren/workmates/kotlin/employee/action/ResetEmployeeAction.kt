package drataren.workmates.kotlin.employee.action

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore

/**
 * Drops the employees and sync markers of a previous user, so the next sync starts from the
 * first page.
 */
class ResetEmployeeAction : ActionBase<EmployeeState>() {
    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun applyChanged(state: EmployeeState?): EmployeeState? {
        return if (state == null) null else EmployeeState()
    }
}
