/*
 * Holds optional search text and list criteria for narrowing an employee list.
 */
package drataren.workmates.kotlin.employee.model

class EmployeeFilter(var search: String? = null,
                     var locations: List<String>? = null,
                     var divisions: List<String>? = null,
                     var positions: List<String>? = null,
                     var departments: List<String>? = null) {

    /**
     * True once any criterion has content; null and empty values both count as unset, so a filter
     * that is all empty lists returns false.
     */
    fun hasFilter(): Boolean {
        return (!search.isNullOrEmpty() || !locations.isNullOrEmpty() || !divisions.isNullOrEmpty() || !positions.isNullOrEmpty() || !departments.isNullOrEmpty())
    }
}
