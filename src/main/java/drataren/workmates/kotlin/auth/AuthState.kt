/*
 * Holds the signed-in employee and API token as a JSON-stored state.
 */
package drataren.workmates.kotlin.auth

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.employee.model.Employee

class AuthState : IJsonState {
    var employee: Employee? = null
    var token: String? = null

    private fun cloneState(): AuthState {
        val state = AuthState()
        state.employee = employee
        state.token = token

        return state
    }

    /**
     * Sets both fields on this object, then returns a new AuthState with the same values; it
     * shares the same Employee reference.
     */
    fun updateEmployee(token: String?, employee: Employee?): AuthState{
        this.token = token
        this.employee = employee

        return cloneState()
    }
}
