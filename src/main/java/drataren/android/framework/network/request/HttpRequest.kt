/*
 * Runs one HTTP call: a connection is opened for the URL and method, headers are copied onto it,
 * an optional body is written, and the given receiver reads the response before the connection is
 * closed.
 */
package drataren.android.framework.network.request

import java.io.DataOutputStream
import java.net.HttpURLConnection
import java.net.URL

import drataren.android.framework.network.receiver.HttpReceiver
import drataren.android.framework.network.receiver.HttpResult

open class HttpRequest(private val url: String,
                  private val method: HttpMethod,
                  private val header: Map<String, String>?) {

    private var body : String? = null
    /**
     * Returns this, so the body can be chained before execute; it must be set before execute,
     * because createConnection reads it to turn on output.
     */
    fun setBody(body: String?) : HttpRequest {
        this.body = body

        return this
    }

    fun <R> execute(receiver: HttpReceiver<R>) : HttpResult<R> {
        var connection : HttpURLConnection? = null
        try {
            connection = createConnection()
            header?.forEach { (key, value) -> connection.setRequestProperty(key, value) }

            if (body != null) {
                val dataOutputStream = DataOutputStream(connection.outputStream)
                try {
                    // toByteArray with no argument encodes the body as UTF-8.
                    dataOutputStream.write(body!!.toByteArray())
                } finally {
                    dataOutputStream.close()
                }
            }

            return receiver.receive(connection)
        } finally {
            // Disconnect runs even when receive throws, so the receiver must finish reading inside
            // receive.
            connection?.disconnect()
        }
    }

    private fun createConnection() : HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = method.name
        // 120 * 1000 ms gives two minutes each to connect and to read.
        connection.connectTimeout = 120 * 1000
        connection.readTimeout = 120 * 1000
        connection.doInput = true
        connection.doOutput = body != null

        return connection
    }
}
