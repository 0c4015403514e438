/*
 * Exception carrying a numeric code and an optional error model.
 */
package drataren.workmates.kotlin.share.exception

import drataren.workmates.kotlin.share.model.ErrorModel

class PermissionException(
		val code: Int,
		val error: ErrorModel?
): Exception()
