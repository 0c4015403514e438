/*
 * Writes info and error messages to the Android Log under one tag, but only after setDebug(true).
 * Until then every call returns immediately.
 */
package drataren.android.framework.helper

import android.util.Log

object LogHelper {

    private const val TAG = "logHelper"

    private var isDebug = false
    private fun parseParams(vararg params: Any?): String {
        val builder = StringBuilder()
        for (obj in params)
            // Each parameter is followed by a space and nulls print as NULL, so ("a", null)
            // becomes "a NULL ".
            builder.append(obj ?: "NULL").append(" ")
        return builder.toString()
    }

    /**
     * Enables all logs
     */
    fun setDebug(value: Boolean) {
        isDebug = value
    }

    /**
     * Logs information
     */
    fun info(vararg params: Any?) {
        if (!isDebug) return
        Log.i(TAG, parseParams(*params))
    }

    /**
     * Log error
     */
    fun error(throwable: Throwable?) {
        if (!isDebug) return
        if (throwable == null) return
        // Only the exception class name and message are logged, not the stack trace.
        Log.e(TAG, parseParams(throwable.javaClass.name, throwable.message))
    }

    /**
     * Log error with a pre-message
     */
    fun error(prefix: String?, throwable: Throwable?) {
        if (!isDebug) return
        if (throwable == null) return
        Log.e(TAG, parseParams(prefix, throwable.javaClass.name, throwable.message))
    }

    @Suppress("UNUSED_PARAMETER")
    fun debug(message: String) {
    }
}
