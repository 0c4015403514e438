package drataren.workmates.kotlin.employee.model

class EmployeeFilter(var search: String? = null,
                     var locations: MutableList<String>? = null,
                     var divisions: MutableList<String>? = null,
                     var positions: MutableList<String>? = null,
                     var departments: MutableList<String>? = null) {

    /**
     * Empty strings and empty lists count as no filter, same as null.
     */
    fun hasFilter(): Boolean {
        return (!search.isNullOrEmpty() || !locations.isNullOrEmpty() || !divisions.isNullOrEmpty() || !positions.isNullOrEmpty() || !departments.isNullOrEmpty())
    }
}
