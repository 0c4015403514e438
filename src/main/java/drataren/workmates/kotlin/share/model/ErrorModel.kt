/*
 * Serializable holder for one error message, which may be null.
 */
package drataren.workmates.kotlin.share.model

import java.io.Serializable

class ErrorModel(val error: String?) : Serializable
