/*
 * Security roles a person can hold, listed from None to HrAdmin.
 */
package drataren.workmates.people.models.constants;

public enum SecurityRoleType {
    None,
    Employee,
    Manager,
    HrUser,
    ItUser,
    HrAdmin
}
