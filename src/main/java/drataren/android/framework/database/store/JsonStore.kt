/*
 * Persists a store's state as JSON in one file under StoreConfig.storeDir, named after the
 * concrete class. initState reads and parses that file with Gson, passes the result or null to
 * onInitState, and returns it to StoreBase. StoreBase then creates a fresh state when the result
 * is null. saveData rewrites the file, and clearData deletes it unless hasClear is false. Every
 * file or parse error is logged and swallowed, so a failed load behaves like a missing file.
 */
package drataren.android.framework.database.store

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import drataren.android.framework.StoreConfig
import drataren.android.framework.helper.FileHelper
import drataren.android.framework.helper.LogHelper

abstract class JsonStore<S : IJsonState>(val isLoaded: Boolean = false) : StoreBase<S>(isLoaded) {
    override fun toString(): String = javaClass.name

    protected open fun hasClear() = true

    final override fun clearData() {
        if (!hasClear()) return

        try {
            FileHelper.delete(StoreConfig.storeDir, javaClass.name)
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    final override fun saveData(state: S) {
        try {
            FileHelper.saveJson(StoreConfig.storeDir, javaClass.name, Gson().toJson(state))
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }
    }

    protected abstract fun jsonClass(): Class<S>
    protected open fun onInitState(state: S?) {
    }

    final override fun initState(): S? {
        var state: S? = null

        try {
            val json = FileHelper.loadJson(StoreConfig.storeDir, javaClass.name)

            if (json != null)
                // jsonClass gives Gson the concrete state type, since the generic S is erased at
                // runtime.
                state = GsonBuilder().create().fromJson(json, jsonClass())
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        }

        onInitState(state)

        return state
    }
}
