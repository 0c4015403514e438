/*
 * Holds employee data for the store: lastUpdated, referenceId and skillModel are plain fields,
 * while the employee map and the current detail are marked transient and live only in memory. Each
 * update method changes this instance and then returns a fresh wrapper from clone, so callers get
 * a new reference after every change. loadEmployees alone mutates without returning one.
 */
package drataren.workmates.kotlin.employee.store

import java.util.Date

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.SkillModel
import drataren.workmates.shared.utilities.StringHelper

class EmployeeState : IJsonState {

    var lastUpdated: Date? = null

    var referenceId: String? = null

    var skillModel: SkillModel? = null

    @Transient
    var employeeMap : HashMap<String, Employee>  = HashMap()

    @Transient
    var currentEmployee: EmployeeDetail? = null

    /**
     * Copies field references only, so the returned state and this one share the same employeeMap
     * object.
     */
    private fun clone(state: EmployeeState): EmployeeState {
        val employeeState = EmployeeState()
        employeeState.skillModel = state.skillModel
        employeeState.lastUpdated = state.lastUpdated
        employeeState.referenceId = state.referenceId
        employeeState.employeeMap = state.employeeMap
        employeeState.currentEmployee = state.currentEmployee

        return employeeState
    }

    /**
     * Employees with a null id are skipped, and a repeated id keeps the last one in the list.
     */
    fun loadEmployees(employees: List<Employee>) {
        employees.forEach { employee ->
            employee.id?.let { employeeMap[it] = employee }
        }
    }

    fun deleteEmployee(employeeId: String): EmployeeState {
        employeeMap.remove(employeeId)
        return clone(this)
    }

    fun updateEmployee(employee: Employee): EmployeeState {
        // Returns this same instance, not a clone, when the id is empty.
        if (StringHelper.isEmpty(employee.id)) return this

        employee.id?.let { employeeMap[it] = employee }
        return clone(this)
    }

    fun updateSkillModel(model: SkillModel?): EmployeeState {
        this.skillModel = model
        return clone(this)
    }

    fun updateCurrentEmployee(employee: EmployeeDetail?): EmployeeState {
        this.currentEmployee = employee
        return clone(this)
    }

    fun addEmployees(
        list: List<Employee>,
        refId: String?,
        lastDate: Date?
    ): EmployeeState {
        // The reference id and date are overwritten even when the list is empty.
        this.referenceId = refId
        this.lastUpdated = lastDate

        // Example: ids a (active), b (isActive null) and one null id leave a stored, remove b and
        // skip the third, since only isActive == true counts as active.
        list.forEach { item ->
            if (item.id == null) return@forEach

            if (item.isActive == true) {
                employeeMap[item.id!!] = item
            } else {
                //Inactive employees are removed from the map
                employeeMap.remove(item.id)
            }
        }

        return clone(this)
    }
}
