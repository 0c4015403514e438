/*
 * Groups the selectable filter options by location, division, position and department; each
 * collection is fixed at construction.
 */
package drataren.workmates.kotlin.employee.model

import drataren.workmates.shared.model.SelectFilterModel

class EmployeeFilterUIModel(
    val locations: Collection<SelectFilterModel>,
    val divisions: Collection<SelectFilterModel>,
    val positions: Collection<SelectFilterModel>,
    val departments: Collection<SelectFilterModel>
)
