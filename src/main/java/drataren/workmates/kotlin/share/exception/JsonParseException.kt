package drataren.workmates.kotlin.share.exception

/**
 * A successful response whose body could not be read as the expected type.
 */
class JsonParseException : Exception()
