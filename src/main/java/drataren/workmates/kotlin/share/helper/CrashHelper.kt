/*
 * Sends non-null throwables to a Crashlytics instance, and does nothing until crash is assigned.
 */
package drataren.workmates.kotlin.share.helper

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashHelper {
    var crash: FirebaseCrashlytics? = null

    fun record(ex: Throwable?) {
        if (ex != null) crash?.recordException(ex)
    }
}
