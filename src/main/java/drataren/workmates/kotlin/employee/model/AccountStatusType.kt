/*
 * Lists the three account states an employee record can hold in its accountStatus field.
 */
package drataren.workmates.kotlin.employee.model

enum class AccountStatusType {
    Active,
    Inactive,
    PendingActivation
}
