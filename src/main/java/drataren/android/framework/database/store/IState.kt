package drataren.android.framework.database.store

/**
 * The state of a store that async actions read and change.
 */
interface IState
