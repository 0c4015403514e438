package drataren.workmates.kotlin.home.model

import drataren.workmates.kotlin.employee.model.EmployeeUIModel

/**
 * The kudos leader board: this month's leaders and the all-time leaders.
 */
class KudosLeaderUIModel {
    var month: List<EmployeeUIModel>? = null
    var allTime: List<EmployeeUIModel>? = null
}
