package drataren.android.framework.database.action

/**
 * Sent by the Dispatcher when an action has run: throwable is null on success.
 */
class ActionEvent(val action: ActionBase<*>, val throwable: Throwable?)
