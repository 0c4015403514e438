/*
 * Adapts an IAction1<Employee> into an IAction1<View>: the view is ignored and the stored employee
 * is passed on instead.
 */
package drataren.workmates.kotlin.feed.store

import android.view.View

import drataren.android.framework.function.IAction1
import drataren.workmates.kotlin.employee.model.Employee

class EmployeeTextAction(private val action: IAction1<Employee>, private val employee: Employee) : IAction1<View> {

    override fun call(item: View?) {
        action.call(employee)
    }
}
