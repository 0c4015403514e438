/*
 * Ignores its argument and delegates to FeedHelper.employeeText with the stored context, employee
 * and employee action; a null action is passed through unchanged for FeedHelper to handle.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context

import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction1
import drataren.workmates.kotlin.employee.model.Employee

class StatusEmployeeFunction(private val context: Context,
                             private val employee: Employee,
                             private val action: IAction1<Employee>?) : IFunction1<Any?, Any?> {
    override fun call(item: Any?): Any? {
        return FeedHelper.employeeText(context, employee, action)
    }
}
