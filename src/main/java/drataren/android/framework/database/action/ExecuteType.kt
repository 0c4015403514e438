/*
 * Lists three execution states: NONE, CANCEL and EXECUTE.
 */
package drataren.android.framework.database.action

enum class ExecuteType {
    NONE,
    CANCEL,
    EXECUTE
}
