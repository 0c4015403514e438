/*
 * Plugs EmployeeState into JsonStore by supplying a fresh empty state, the class to map JSON into,
 * and false for hasClear.
 */
package drataren.workmates.kotlin.employee.store

import drataren.android.framework.database.store.JsonStore

class EmployeeStore : JsonStore<EmployeeState>(true) {

    override fun newState(): EmployeeState {
        return EmployeeState()
    }

    override fun jsonClass(): Class<EmployeeState> {
        return EmployeeState::class.java
    }

    override fun hasClear(): Boolean {
        return false
    }
}
