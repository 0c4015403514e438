/*
 * Serializable pairing of an employee id with a position id, both nullable.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class PositionModel : Serializable {
    var employeeId: String? = null
    var positionId: String? = null
}
