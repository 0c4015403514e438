package drataren.workmates.kotlin.share.model

/**
 * One [text](action) match of a localized string.
 */
class PatternModel(val match: String, val text: String, val action: String)
