/*
 * Holds the core employee record keyed by a String id, with nullable name, picture, organisational
 * and status fields. Its helper checks derive leave, HR-admin and time-off states from
 * leaveStatus, securityRole and currentTimeOffLeaveRequest.
 */
package drataren.workmates.kotlin.employee.model

import java.util.Date

import drataren.android.framework.database.store.EntityBase
import drataren.workmates.shared.utilities.StringHelper

open class Employee : EntityBase<String>() {
    var currentTimeOffLeaveRequest: String? =null
    var firstName: String? = null
    var lastName: String? = null
    var fullName: String? = null
    var mediumPictureId: String? = null
    var originalPictureId: String? = null
    var departmentId: String? = null
    var divisionId: String? = null
    var managerId: String? = null
    var locationId: String? = null
    var positionId: String? = null
    var startDate: Date? = null
    var leaveStatus: LeaveStatusType? = null
    var accountStatus: AccountStatusType? = null
    var securityRole: SecurityRoleType? = null

    var isActive: Boolean = false

    /**
     * Built with a string template, so a null name part shows as the literal text null, e.g. "Ann
     * null".
     */
    val shortName: String?
        get() = "$firstName $lastName"

    /**
     * True for any status other than Available, including a null leaveStatus.
     */
    fun isOnLeave(): Boolean {
        return leaveStatus != LeaveStatusType.Available
    }
    fun isHRAdmin(): Boolean {
        return securityRole == SecurityRoleType.HrAdmin
    }
    fun isTimeOff(): Boolean {
        return !StringHelper.isEmpty(currentTimeOffLeaveRequest)
    }
}
