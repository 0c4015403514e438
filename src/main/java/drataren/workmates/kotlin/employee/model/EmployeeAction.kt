/*
 * Carries the admin actions allowed on an employee; every flag defaults to false, and the class is
 * Serializable.
 */
package drataren.workmates.kotlin.employee.model

import java.io.Serializable

class EmployeeAction : Serializable {
  var canResetPassword: Boolean = false
  var canChangeAccountStatus: Boolean = false
  var canResendActivationEmail: Boolean = false
  var canChangeSecurityProfile: Boolean = false
}
