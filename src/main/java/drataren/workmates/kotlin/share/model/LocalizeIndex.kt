package drataren.workmates.kotlin.share.model

/**
 * Counts the placeholders met while one string is localized.
 */
class LocalizeIndex {
    var nameIndex = 0
}
