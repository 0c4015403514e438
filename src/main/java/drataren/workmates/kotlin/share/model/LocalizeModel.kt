package drataren.workmates.kotlin.share.model

/**
 * What a LocalizeFunc formatter receives: the placeholder text and, for {name}, its position.
 */
class LocalizeModel @JvmOverloads constructor(val text: String?, val nameIndex: Int = 0)
