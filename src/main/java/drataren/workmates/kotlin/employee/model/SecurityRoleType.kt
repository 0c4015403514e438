/*
 * Enumerates security roles; Employee.isHRAdmin matches only HrAdmin.
 */
package drataren.workmates.kotlin.employee.model

enum class SecurityRoleType {
    None,
    HrAdmin,
    Manager,
    Employee,
    HrUser,
    ItUser
}
