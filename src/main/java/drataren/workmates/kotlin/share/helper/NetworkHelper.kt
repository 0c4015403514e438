/*
 * Wraps HTTP calls with JSON headers, status-code mapping and JSON parsing, in a blocking form
 * (get, post) and an RxJava form (obsGet, obsPost). Every path builds its request lazily through
 * an IFunction0 and runs it with a StringReceiver in the raw execute, which logs the URL, status
 * and elapsed time. The result then goes through processResult, so 401, 406, 410 and 5xx become
 * exceptions before any parsing. Typed paths deserialize the body into the given Type, while the
 * raw Observable paths pass the HttpResult through unparsed. Default headers take the token from
 * AuthStore when each request is built.
 */
package drataren.workmates.kotlin.share.helper

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import java.lang.reflect.Type
import java.util.Date
import drataren.android.framework.function.IFunction0
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.LogHelper
import drataren.android.framework.network.receiver.HttpResult
import drataren.android.framework.network.receiver.StringReceiver
import drataren.android.framework.network.request.GetRequest
import drataren.android.framework.network.request.HttpRequest
import drataren.android.framework.network.request.PostRequest
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.share.exception.ApiException
import drataren.workmates.kotlin.share.exception.JsonParseException
import drataren.workmates.kotlin.share.exception.PermissionException
import drataren.workmates.kotlin.share.model.ErrorModel

object NetworkHelper {
    private const val POLICY_ERROR_CODE = 406
    private const val FORCE_UPDATE_ERROR_CODE = 410
    private const val TERMINATE_ACCOUNT_ERROR_CODE = 401

    private fun processError(throwable: Throwable?) {
        LogHelper.error(throwable)
    }

    // Maps permission-related and server error codes to exceptions; other codes yield null
    private fun processResult(result: HttpResult<String?>): Throwable? {
        // For example, 410 gives PermissionException(410, body parsed as ErrorModel), 503 gives
        // ApiException(503), and 200 or 404 give null, leaving the caller to decide from
        // isSuccess.
        return when (result.code) {
            POLICY_ERROR_CODE,
            FORCE_UPDATE_ERROR_CODE,
            TERMINATE_ACCOUNT_ERROR_CODE -> PermissionException(
                result.code,
                JsonHelper.deSerialize(
                    ErrorModel::class.java,
                    result.data
                ) as ErrorModel?
            )
            in 500..599
            -> ApiException(result.code)
            else -> null
        }
    }

    private fun <T> parseResult(result: HttpResult<String?>, type: Type): T? {
        return JsonHelper.deSerialize(type, result.data)
    }

    private fun <T> execute(
        url: String,
        type: Type,
        action: IFunction0<HttpRequest?>
    ): T? {
        val result = execute(url, action)
        val e = processResult(result)
        if (e != null)
            throw e

        // This is reached only for codes that processResult leaves alone, such as 404, and the
        // blocking get and post then return null instead of throwing.
        if (!result.isSuccess)
            return null

        // A successful response whose body deserializes to null throws JsonParseException, so a
        // non-null return here is always a parsed object.
        return parseResult(result, type) ?: throw JsonParseException()
    }

    private fun execute(
        url: String,
        action: IFunction0<HttpRequest?>
    ): HttpResult<String?> {
        val start = Date().time
        @Suppress("UNCHECKED_CAST")
        val result = (action.call()?.execute(StringReceiver()) ?: throw Exception()) as HttpResult<String?>
        LogHelper.info(
            "URL: ", url,
            "RESPONSE: ${result.code}",
            "TIME: ${Date().time - start}"
        )
        return result
    }

    private fun <T> execute(
        emitter: ObservableEmitter<T>,
        url: String,
        type: Type,
        action: IFunction0<HttpRequest?>
    ) {
        try {
            val obj = execute<T>(url, type, action)

            // Null also covers non-success codes that processResult did not map, so subscribers
            // see JsonParseException for a 404 as well as for an empty parse.
            if (obj != null) {
                emitter.onNext(obj)
                emitter.onComplete()
            } else
                emitter.onError(JsonParseException())
        } catch (e: Throwable) {
            processError(e)
            // tryOnError skips delivery if the subscriber has already disposed, instead of routing
            // the error to RxJava's global error handler.
            emitter.tryOnError(e)
        }
    }

    private fun execute(
        emitter: ObservableEmitter<HttpResult<String?>>,
        url: String,
        action: IFunction0<HttpRequest?>
    ) {
        try {
            val result = execute(url, action)

            val e = processResult(result)
            if (e != null)
                throw e

            // The raw result is emitted even for non-success codes like 404, so subscribers must
            // check isSuccess themselves.
            emitter.onNext(result)
            emitter.onComplete()
        } catch (t: Throwable) {
            processError(t)
            emitter.tryOnError(t)
        }
    }

    /**
     * Reads the stored token on every call, so the next request picks up a token that changed
     * after login.
     */
    fun header(): MutableMap<String, String> {
        return header(AuthStore.instance.apiToken)
    }

    /**
     * Blocks the calling thread, throws for the mapped error codes and returns null for other
     * non-success codes.
     */
    fun <T> get(url: String, type: Type): T? =
        execute(url, type) {
            GetRequest(
                url,
                header()
            )
        }

    fun <T> post(url: String, type: Type, data: String?): T? =
        execute(url, type) {
            PostRequest(
                url,
                header(),
                data
            )
        }

    /**
     * Builds a new map on each call, so callers may add entries; with a null token only the two
     * JSON headers are set.
     */
    fun header(token: String?): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        headers["Accept"] = "application/json"
        headers["Content-Type"] = "application/json"
        if (null != token)
            headers["Mobile_AuthToken"] = token
        return headers
    }

    /**
     * Observable.create makes the request once per subscription on the subscribing thread, and a
     * non-null header map replaces the defaults entirely, including the token.
     */
    fun obsGet(url: String, header: Map<String, String>? = null): Observable<HttpResult<String?>> =
        Observable.create { emitter ->
            execute(
                emitter,
                url
            ) {
                GetRequest(
                    url,
                    header ?: header()
                )
            }
        }

    fun obsPost(
        url: String,
        data: String?,
        header: Map<String, String>? = null
    ): Observable<HttpResult<String?>> =
        Observable.create { emitter ->
            execute(
                emitter,
                url
            ) {
                PostRequest(
                    url,
                    header ?: header(),
                    data
                )
            }
        }

    fun <T> obsGet(
        url: String,
        type: Type,
        header: Map<String, String>? = null
    ): Observable<T> =
        Observable.create { emitter ->
            execute(
                emitter,
                url,
                type
            ) {
                GetRequest(
                    url,
                    header ?: header()
                )
            }
        }
}
