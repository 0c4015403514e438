/*
 * Lists the four kinds a rule can take; no behaviour is defined here.
 */
package drataren.android.framework.database.rule

enum class RuleType {
    NONE,
    SEQUENCE,
    CANCEL_EXECUTE,
    CANCEL_DISPATCH
}
