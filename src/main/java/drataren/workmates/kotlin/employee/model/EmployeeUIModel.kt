/*
 * Wraps an Employee with display names, online state and kudos data for the UI. Equality and
 * hashing defer to the wrapped employee, so two models holding equal employees match whatever
 * their extra fields.
 */
package drataren.workmates.kotlin.employee.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.home.model.KudosLeaderType

class EmployeeUIModel(val employee: Employee) : IChanged {
    /**
     * Copied once at construction, so later changes to employee.lastChanged are not reflected
     * here.
     */
    override var lastChanged: Long = employee.lastChanged

    var departmentName : String? = null
    var divisionName : String? = null
    var positionName: String? = null
    var locationName: String? = null

    var isOnline: Boolean = false
    var kudosCount: Int=0
    var leaderType: KudosLeaderType = KudosLeaderType.BRONZE

    override fun hashCode(): Int {
        return employee.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return employee==(other as? EmployeeUIModel)?.employee
    }

}
