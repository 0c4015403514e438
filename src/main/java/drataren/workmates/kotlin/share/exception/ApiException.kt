/*
 * Exception carrying only a numeric code, with no message or cause.
 */
package drataren.workmates.kotlin.share.exception

class ApiException(
		val code: Int
): Exception()
