/*
 * Outcome returned by AsyncAction.onError: RETRY reschedules the action, while ERROR and COMPLETE
 * remove it.
 */
package drataren.android.framework.database.action

enum class ActionType {
    RETRY,
    ERROR,
    COMPLETE
}
