/*
 * Single shared JSON store for the auth state; it exposes the token and employee and saves the
 * state after each change.
 */
package drataren.workmates.kotlin.auth

import drataren.android.framework.database.store.JsonStore
import drataren.workmates.kotlin.employee.model.Employee

class AuthStore private constructor() : JsonStore<AuthState>(true) {
    companion object {
        val instance = AuthStore()
    }

    override fun newState(): AuthState { return AuthState() }
    override fun jsonClass(): Class<AuthState> { return AuthState::class.java }
    override fun hasClear(): Boolean { return false }

    val apiToken: String? get() { return state?.token }
    val employee: Employee? get() { return state?.employee }

    /**
     * Each setter does nothing while no state is loaded: both the write and the save are skipped.
     */
    fun setEmployee(employee: Employee?) {
        state?.employee = employee

        if (state != null) saveData(state!!)
    }

    fun setApiToken(token: String?) {
        state?.token = token

        if (state != null) saveData(state!!)
    }

    /**
     * Sets both fields and then saves once, where calling the two setters would save twice.
     */
    fun setInfo(token: String?, employee: Employee?) {
        state?.token = token
        state?.employee = employee

        if (state != null) saveData(state!!)
    }
}
