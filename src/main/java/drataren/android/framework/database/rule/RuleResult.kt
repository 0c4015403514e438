package drataren.android.framework.database.rule

import drataren.android.framework.database.action.ExecutingAction

/**
 * What the rules decided for a new async action: cancel it, or the ids it waits for, and the
 * earlier actions it cancelled.
 */
class RuleResult(val isCancel: Boolean,
                 val sequences: ArrayList<Long>,
                 val cancelActions: ArrayList<ExecutingAction>)
