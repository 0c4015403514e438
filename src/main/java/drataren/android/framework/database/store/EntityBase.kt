package drataren.android.framework.database.store

import java.io.Serializable
import java.util.Date

/**
 * Entities match on a non-null id first, then on a non-null tmpId, and otherwise only on the same
 * instance.
 */
abstract class EntityBase<T> : IChanged, Serializable {
    var id: T? = null
    var tmpId: T? = null
    /**
     * Excluded from Java serialization, and Gson skips transient fields by default, so this value
     * is never saved.
     */
    @Transient
    override var lastChanged: Long = Date().time//auto detect changed

    val isSynced get() = id != null

    /**
     * A synced entity can equal an unsynced copy by tmpId alone, so every entity shares one hash and
     * hash-based collections rely on equals.
     */
    override fun hashCode(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        val model = other as? EntityBase<*>

        return (id == model?.id && id != null) ||
                (tmpId == model?.tmpId && tmpId != null) ||
                super.equals(other)
    }
}
