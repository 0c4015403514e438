/*
 * Stores which skill ids each employee has, in one two-column table keyed by the employee and
 * skill pair. Inserts, the lookup of one employee's skills and the lookup of employees by skills
 * all use SQL with bound parameters. updateSkill reads the current skills first, writes the new
 * list, then deletes whatever was not in it, and each write phase has its own transaction. Every
 * method catches and logs errors instead of throwing, so a failure leaves the caller with an empty
 * or partly filled list or with the table unchanged.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.EmployeeSkill

class SkillDb() {
    object SkillEntry {
        const val TABLE_NAME = "employeeSkill"
        const val EMPLOYEE_ID = "employeeId"
        const val SKILL_ID = "skillId"
    }

    /**
     * The composite primary key makes each employee and skill pair unique. The CONFLICT_REPLACE
     * inserts rely on this, so writing the same pair again replaces the row instead of adding a
     * duplicate.
     */
    fun createTable(): String {
        val separator = ","

        return StringBuilder()
            .append("CREATE TABLE IF NOT EXISTS ${SkillEntry.TABLE_NAME} (")
            .append("${SkillEntry.EMPLOYEE_ID} TEXT NOT NULL${separator}")
            .append("${SkillEntry.SKILL_ID} TEXT NOT NULL${separator}")

            .append("PRIMARY KEY (${SkillEntry.EMPLOYEE_ID}, ${SkillEntry.SKILL_ID}))")
            .toString()
    }

    fun insert(db: SQLiteDatabase, list: List<EmployeeSkill>) {
        // All rows go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the whole list.
        try {
            db.beginTransaction()
            for (employeeSkill in list) {
                val skillIds = employeeSkill.skillIds
                // An employee with a null or empty skill list adds no rows and does not clear the
                // rows already stored.
                if (skillIds == null || skillIds.isEmpty()) {
                    continue
                }
                for (skillId in skillIds) {
                    val cv = ContentValues()
                    cv.put(SkillEntry.EMPLOYEE_ID, employeeSkill.id)
                    cv.put(SkillEntry.SKILL_ID, skillId)
                    db.insertWithOnConflict(
                        SkillEntry.TABLE_NAME,
                        null,
                        cv,
                        SQLiteDatabase.CONFLICT_REPLACE
                    )
                }
            }
            db.setTransactionSuccessful()
        } catch (ex: Throwable) {
            LogHelper.error("Skill", ex)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns the distinct ids of employees holding at least one of the given skills. An empty
     * list returns an empty result without querying.
     */
    fun filterSkills(db: SQLiteDatabase, list: List<String>): List<String> {

        val results = ArrayList<String>()
        if (list.isEmpty()) return results

        var cursor: Cursor? = null
        try {
            val builder = StringBuilder()
                .append("select distinct ")
                .append(SkillEntry.EMPLOYEE_ID).append(" from ")
                .append(SkillEntry.TABLE_NAME).append(" where ")
                .append(SkillEntry.SKILL_ID).append(" in (")

            // Adds one placeholder per skill id, comma separated. For three ids the clause becomes
            // in (?,?,?), bound to the ids in list order.
            for (i in list.withIndex()) {
                builder.append("?")
                if (i.index < list.size - 1) {
                    builder.append(",")
                }
            }

            builder.append(")")

            cursor = db.rawQuery(builder.toString(), list.toTypedArray())
            while (cursor.moveToNext()) {
                val value =
                    cursor.getString(cursor.getColumnIndexOrThrow(SkillEntry.EMPLOYEE_ID))
                results.add(value)
            }

        } catch (ex: Throwable) {
            LogHelper.error(ex)
        } finally {
            cursor?.close()
        }

        return results
    }

    /**
     * Returns the skill ids of one employee in cursor order. On a query error, the ids read before
     * the failure are returned.
     */
    fun getSkill(db: SQLiteDatabase, employeeId: String): ArrayList<String> {
        val result = ArrayList<String>()
        var cursor: Cursor? = null
        try {
            val query =
                "select ${SkillEntry.SKILL_ID} from ${SkillEntry.TABLE_NAME}" +
                        " where ${SkillEntry.EMPLOYEE_ID} = ?"

            cursor = db.rawQuery(query, arrayOf(employeeId))
            while (cursor.moveToNext()) {
                result.add(
                    cursor.getString(
                        cursor.getColumnIndexOrThrow(SkillEntry.SKILL_ID)
                    )
                )
            }

        } catch (ex: Throwable) {
            LogHelper.error(ex)
        } finally {
            cursor?.close()
        }

        return result
    }

    /**
     * Makes the stored skills of one employee match the given list. For example, with current
     * skills [a, b] and a new list [b, c], both b and c are written and b is dropped from
     * currentList, so only a gets deleted.
     */
    fun updateSkill(db: SQLiteDatabase, employeeId: String, list: List<String>) {
        // skills still left in this list afterwards are no longer assigned and get deleted
        val currentList = getSkill(db, employeeId)

        // With an empty list nothing is inserted, and every current skill is deleted below.
        if (list.isNotEmpty()) {
            try {
                db.beginTransaction()
                for (skillId in list) {
                    val cv = ContentValues()
                    cv.put(SkillEntry.EMPLOYEE_ID, employeeId)
                    cv.put(SkillEntry.SKILL_ID, skillId)
                    db.insertWithOnConflict(
                        SkillEntry.TABLE_NAME,
                        null,
                        cv,
                        SQLiteDatabase.CONFLICT_REPLACE
                    );

                    if (currentList.indexOf(skillId) > -1) {
                        currentList.remove(skillId)
                    }
                }
                db.setTransactionSuccessful()
            } catch (ex: Throwable) {
                LogHelper.error(ex)
            } finally {
                db.endTransaction()
            }
        }

        // The deletes run in their own transaction, after the insert transaction has committed or
        // rolled back.
        removeSkill(db, employeeId, currentList)
    }

    /**
     * Deletes each listed pair inside one transaction. An empty list just opens and commits an
     * empty transaction.
     */
    private fun removeSkill(db: SQLiteDatabase, employeeId: String, removeList: List<String>) {
        try {
            db.beginTransaction()
            for (skillId in removeList) {
                db.delete(
                    SkillEntry.TABLE_NAME,
                    "${SkillEntry.EMPLOYEE_ID} = ? AND ${SkillEntry.SKILL_ID} = ?",
                    arrayOf(employeeId, skillId)
                );
            }

            db.setTransactionSuccessful()
        } catch (ex: Throwable) {
            LogHelper.error(ex)
        } finally {
            db.endTransaction()
        }
    }
}
