package drataren.android.framework.network.receiver

import java.io.InputStream
import java.net.HttpURLConnection

abstract class HttpReceiver<R> {
    /**
     * One result object per receiver, so each receive call overwrites the previous code and, when a body is present, data.
     */
    var result : HttpResult<R> = HttpResult()

    fun receive(connection: HttpURLConnection) : HttpResult<R> {
        result.code = connection.responseCode

        // Non-2xx codes read the error body, because inputStream throws for those codes.
        val inputStream = if (result.isSuccess) connection.inputStream
        else connection.errorStream ?: return result

        result.data = getData(inputStream)

        return result
    }

    protected abstract fun getData(inputStream: InputStream) : R
}
