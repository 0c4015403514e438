package drataren.workmates.kotlin.feed.model

import java.io.Serializable

import drataren.workmates.kotlin.employee.model.Employee

/**
 * A mention of an employee in a post's text, between start and end; employee is filled once the
 * employee is loaded and is not saved.
 */
class MentionModel(val employeeId: String, val start: Int, val end: Int) : Serializable {
    @Transient
    var employee: Employee? = null
}
