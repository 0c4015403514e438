/*
 * Global mutable settings, null until assigned: a store directory and a Gson date serializer.
 */
package drataren.android.framework

import com.google.gson.JsonSerializer

import java.util.Date

object StoreConfig {

    var storeDir : String?                      = null
    var dateSerializer : JsonSerializer<Date>?  = null

}
