/*
 * Opens the SQLite database through SQLiteOpenHelper and holds the skill and employee table
 * helpers. Both tables are created on first open.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class DbContext(context: Context, dbName: String, version: Int) : SQLiteOpenHelper(context, dbName, null, version) {
    val skillDb: SkillDb = SkillDb()
    val employeeDb: EmployeeDb = EmployeeDb()

    override fun onCreate(db: SQLiteDatabase?) {
        db?.execSQL(skillDb.createTable())
        db?.execSQL(employeeDb.createTable())
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        // Any version change adds the position id column, then runs the skill table's create
        // statement. IF NOT EXISTS leaves an existing skill table untouched.
        employeeDb.addPositionIdColumn(db)
        db?.execSQL(skillDb.createTable())
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        super.onDowngrade(db, oldVersion, newVersion)
    }
}
