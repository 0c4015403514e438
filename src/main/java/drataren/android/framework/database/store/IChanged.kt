package drataren.android.framework.database.store

/**
 * An item that records when it last changed (milliseconds), so adapters can tell changed rows.
 */
interface IChanged {
    var lastChanged: Long
}
