/*
 * Status code and parsed body; any 200–299 code counts as success.
 */
package drataren.android.framework.network.receiver

class HttpResult<R> {
    var code = 0
    var data : R? = null

    val isSuccess get() = code in 200..299
}
