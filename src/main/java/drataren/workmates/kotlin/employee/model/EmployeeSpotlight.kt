/*
 * Serializable set of free-text spotlight answers about an employee; every field is nullable, so
 * an unanswered question stays null.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeSpotlight : Serializable {
    var animal: String? = null
    var doingNow: String? = null
    var wishToDo: String? = null
    var favorites: String? = null
    var anotherJob: String? = null
    var doingBefore: String? = null
    var hiddenTalent: String? = null
}
