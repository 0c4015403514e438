/*
 * Converts between objects and JSON using Gson, with dates handled by the shared adapter in
 * StoreConfig. It also builds and reads small flat JSON objects. Each parsing call is wrapped so
 * that malformed input or a failing adapter is logged and yields null or an empty string rather
 * than an exception.
 */
package drataren.android.framework.helper

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import drataren.android.framework.StoreConfig
import java.lang.reflect.Type
import java.util.Date

object JsonHelper {

    fun <T> deSerialize(type: Type, json: String?): T? {
        var value: T? = null
        if (json != null) {
            try {
                // A fresh Gson is built on each call and reads StoreConfig.dateSerializer at that
                // moment.
                value = GsonBuilder().registerTypeAdapter(
                    Date::class.java,
                    StoreConfig.dateSerializer
                ).create().fromJson<T>(json, type)
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
        return value
    }

    fun serialize(value: Any?): String? {
        var json: String? = null
        if (value != null) {
            try {
                json = GsonBuilder().registerTypeAdapter(
                    Date::class.java,
                    StoreConfig.dateSerializer
                ).create().toJson(value)
            } catch (e: Throwable) {
                LogHelper.error(e)
            }
        }
        return json
    }

    fun getJsonObject(jsonString: String?): JsonObject? {
        if (!StringHelper.isEmpty(jsonString)) {
            try {
                return JsonParser().parse(jsonString).asJsonObject
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun jsonString(property: String, value: String): String {
        // Values are written verbatim between quotes, so ("id", "7") gives {"id": "7"}.
        return String.format("{\"%s\": \"%s\"}", property, value)
    }

    fun jsonString(property: String, list: List<String>): String {
        // A comma is appended only before the last item, so ("tags", ["a","b"]) gives {"tags":
        // ["a","b"]} and an empty list gives [].
        val lastIndex = list.size - 1
        val array = StringBuilder()
        list.forEachIndexed { index, item ->
            array.append("\"").append(item).append("\"").append(if (index < lastIndex) "," else "")
        }
        return String.format("{\"%s\": [%s]}", property, array)
    }

    fun getJsonValue(jsonString: String?, property: String): String {
        if (!StringHelper.isEmpty(jsonString)) {
            try {
                val json = JsonParser().parse(jsonString).asJsonObject
                // A missing property makes get return null, and the resulting exception is caught,
                // so the result is an empty string.
                return json.get(property).asString
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return ""
    }

    fun jsonString(prop1: String, prop2: String, value1: String, value2: String): String {
        return String.format("{\"%s\": \"%s\", \"%s\": \"%s\"}", prop1, value1, prop2, value2)
    }
}
