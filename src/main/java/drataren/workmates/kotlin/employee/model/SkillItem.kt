/*
 * Serializable skill entry holding an id and a name, both nullable.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class SkillItem : Serializable {
    var id: String? = null
    var name: String? = null
}
