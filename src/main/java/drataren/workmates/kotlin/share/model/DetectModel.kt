package drataren.workmates.kotlin.share.model

/**
 * A page of items plus the changes made since the last sync; shouldReset asks the client to drop
 * what it holds.
 */
class DetectModel<T> : PagingModel<T>() {
    var changes: ChangeModel<T>? = null
    var shouldReset = false
}
