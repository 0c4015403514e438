/*
 * Holds two nullable lists of field names, one for editable fields and one for readable ones; the
 * class is Serializable.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeePermission : Serializable {
    var editableFields: List<String>? = null
    var readableFields: List<String>? = null
}
