package drataren.workmates.kotlin.employee.model

import java.io.Serializable

/**
 * All skills of the company, and whether the user may create new ones.
 */
class SkillModel : Serializable {
    var canCreate: Boolean = false
    var skills: MutableList<SkillItem> = ArrayList()
}
