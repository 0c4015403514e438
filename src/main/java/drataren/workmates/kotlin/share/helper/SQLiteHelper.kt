/*
 * Holds one process-wide DbContext and routes employee and skill reads and writes to its
 * employeeDb and skillDb stores, passing each call a readable or writable database handle. create
 * must run before any query. Until then, and after delete, reads return empty or null results and
 * writes do nothing. Calling delete and then create gives a fresh database file.
 */
package drataren.workmates.kotlin.share.helper

import android.content.Context
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.share.sqlite.DbContext

object SQLiteHelper {
    private var isConnected = false
    private var dbContext: DbContext? = null

    private const val DB_NAME = "data.db"

    /**
     * Returns early while a context exists, so repeated calls keep the first DbContext and the
     * Context it was built with.
     */
    fun create(context: Context) {
        if (null != dbContext)
            return

        dbContext = DbContext(
            context,
            DB_NAME,
            3
        )
        // Asking for the readable database opens it at startup, and isConnected records whether it
        // came back open.
        dbContext?.readableDatabase?.let {
            isConnected = it.isOpen
        }
    }

    /**
     * Closing the context before deleteDatabase releases its handles on the file, and clearing
     * dbContext lets a later create build a new one.
     */
    fun delete(context: Context) {
        dbContext?.close()
        context.deleteDatabase(DB_NAME)
        dbContext = null
        isConnected = false
    }

    /**
     * Falls back to an empty list when no context exists.
     */
    fun loadEmployees(): List<Employee> {
        val db = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (null != db && null != database)
            db.loadEmployees(database)
        else arrayListOf()
    }

    fun deleteEmployee(employeeId: String) {
        // When dbContext is null the delete is skipped silently, and every write method below
        // behaves the same way.
        dbContext?.writableDatabase?.let { database ->
            dbContext?.employeeDb?.deleteEmployee(database, employeeId)
        }
    }

    fun addEmployee(value: EmployeeDetail) {
        dbContext?.writableDatabase?.let { database ->
            dbContext?.employeeDb?.insert(database, value)
        }
    }

    fun addSkills(list: List<EmployeeSkill>) {
        dbContext?.writableDatabase?.let { database ->
            dbContext?.skillDb?.insert(database, list)
        }
    }

    fun getEmployeeStartDate(id: String) =
        dbContext?.employeeDb?.let { db ->
            dbContext?.readableDatabase?.let { database ->
                db.getStartDate(database, id)
            }
        }

    fun getEmployeeAboutMe(id: String) =
        dbContext?.employeeDb?.let { db ->
            dbContext?.readableDatabase?.let { database ->
                db.getAboutMe(database, id)
            }
        }

    fun addEmployees(list: List<EmployeeDetail>) {
        dbContext?.writableDatabase?.let { database ->
            dbContext?.employeeDb?.insert(database, list)
        }
    }

    fun updatePosition(list: List<PositionModel>) {
        dbContext?.writableDatabase?.let { database ->
            dbContext?.employeeDb?.updatePosition(database, list)
        }
    }

    /**
     * Unlike loadEmployees, this returns null rather than an empty list when no context exists, so
     * callers must handle both cases.
     */
    fun filterSkills(list: List<String>): List<String>? {
        val db = dbContext?.skillDb
        val database = dbContext?.readableDatabase
        return if (null != db && null != database)
            db.filterSkills(database, list)
        else null
    }

    fun loadEmployeeDetail(id: String): EmployeeDetail? {
        val db = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (null != db && null != database) db.loadEmployeeById(database, id) else null
    }

    /**
     * Returns an empty ArrayList, not null, when no context exists, even though the declared type
     * allows null.
     */
    fun getEmployeeSkill(employeeId: String): MutableList<String>? {
        val db = dbContext?.skillDb
        val database = dbContext?.readableDatabase
        return if (null != db && null != database)
            db.getSkill(database, employeeId) else ArrayList()
    }

    fun updateSkill(employeeId: String, skillIds: List<String>) {
        dbContext?.skillDb?.let { db ->
            dbContext?.writableDatabase?.let { database ->
                db.updateSkill(database, employeeId, skillIds)
            }
        }
    }

    /**
     * A null words list is passed through unchanged to employeeDb.filterEmployees.
     */
    fun filterEmployees(words: List<String>?, filter: EmployeeFilter): List<String>? {
        val db = dbContext?.employeeDb
        val database = dbContext?.readableDatabase
        return if (null != db && null != database)
            db.filterEmployees(database, words, filter) else null
    }
}
