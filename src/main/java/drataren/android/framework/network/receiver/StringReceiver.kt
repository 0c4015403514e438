/*
 * Reads a response body into one UTF-8 string for HttpReceiver.
 */
package drataren.android.framework.network.receiver

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import drataren.android.framework.helper.LogHelper

class StringReceiver : HttpReceiver<String>() {
    override fun getData(inputStream: InputStream): String {
        var buffered: BufferedReader? = null
        try {
            val sb = StringBuilder()
            val chars = CharArray(1024)
            var len: Int

            buffered = BufferedReader(InputStreamReader(inputStream, "utf-8"))
            // read returns -1 at end of stream, which ends the loop; each pass appends only the
            // len chars just read, for example 300 on a short final chunk.
            while (buffered.read(chars).also { len = it } > 0) {
                sb.append(chars, 0, len)
            }

            return sb.toString()
        } finally {
            // Closing the reader also closes the given stream; a failed close is logged, not
            // thrown, so the text already read is still returned.
            if (buffered != null) {
                try {
                    buffered.close()
                } catch (ex: Throwable) {
                    LogHelper.error(ex)
                }
            }
        }
    }
}
