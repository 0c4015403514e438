package drataren.android.framework.database.store

/**
 * A state that a JsonStore saves as JSON and reads back.
 */
interface IJsonState : IState
