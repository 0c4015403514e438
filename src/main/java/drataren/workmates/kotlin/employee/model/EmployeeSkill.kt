package drataren.workmates.kotlin.employee.model

import java.io.Serializable

/**
 * The skills of one employee, and whether the user may change them.
 */
class EmployeeSkill : Serializable {
    var id: String? = null
    var skillIds: List<String>? = null
    var canUpdate: Boolean = false
}
