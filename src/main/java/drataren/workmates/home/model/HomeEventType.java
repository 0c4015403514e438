/*
 * The two kinds of home page event: birthdays and work anniversaries.
 */
package drataren.workmates.home.model;

public enum HomeEventType {
    EmployeeBirthdays,
    EmployeeAnniversaries
}
