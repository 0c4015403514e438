/*
 * Maps employee records between model objects and one SQLite table: it builds the table's CREATE
 * statement, writes rows as upserts keyed on the unique employee id, and reads rows back as light
 * Employee objects, full EmployeeDetail objects, single fields, or lists of ids that match search
 * words and filters. The column names in EmployeeEntry are shared by the schema, the writer and
 * every reader, so a column has to agree in all of them. getFullEmployee calls getSmallEmployee
 * first, so both readers fill the shared list-level fields the same way. The caller owns the
 * database and passes it into every method. Apart from the single-row insert and createTable, each
 * method catches every Throwable and logs it, so a failure shows up as a null, empty or partial
 * result, or as an unchanged table.
 */
package drataren.workmates.kotlin.share.sqlite

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.provider.BaseColumns
import com.google.gson.reflect.TypeToken
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.LogHelper
import drataren.workmates.kotlin.employee.model.AccountStatusType
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeePermission
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight
import drataren.workmates.kotlin.employee.model.LeaveStatusType
import drataren.workmates.kotlin.employee.model.PositionModel
import drataren.workmates.kotlin.employee.model.SecurityRoleType
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import java.util.Date

/**
 * Holds no state of its own; every method works only on the database or cursor passed to it.
 */
class EmployeeDb {
    /**
     * Column names shared by createTable, insertEmployee and the cursor readers. CREATE TABLE IF
     * NOT EXISTS leaves an existing table unchanged, so a new column on an installed database also
     * needs an ALTER step like addPositionIdColumn.
     */
    object EmployeeEntry {
        const val TABLE_NAME = "employee"
        const val EMPLOYEE_ID = "employeeId"
        const val EMAIL = "email"
        const val ABOUT_ME = "aboutMe"
        const val AVATAR_ID = "avatarId"
        const val TENANT_ID = "tenantId"
        const val LAST_NAME = "lastName"
        const val FULL_NAME = "fullName"
        const val FIRST_NAME = "firstName"
        const val MANAGER_ID = "managerId"
        const val WORK_PHONE = "workPhone"
        const val CELL_PHONE = "cellPhone"
        const val SKYPE_NAME = "skypeName"
        const val YAMMER_URL = "yammerUrl"
        const val LINKED_IN_URL = "linkedInUrl"
        const val POSITION_ID = "positionId"
        const val LOCATION_ID = "locationId"
        const val DIVISION_ID = "divisionId"
        const val DEPARTMENT_ID = "departmentId"
        const val IS_ACTIVE = "isActive"
        const val START_DATE = "startDate"
        const val UPDATED_ON = "updatedOn"
        const val BIRTH_DATE = "birthDate"
        const val CURRENT_TIME_OFF_LEAVE_REQUEST = "currentTimeOffLeaveRequest"
        const val ANIMAL = "animal"
        const val DOING_NOW = "doingNow"
        const val FAVORITES = "favorites"
        const val WISH_TO_DO = "wishToDo"
        const val ANOTHER_JOB = "anotherJob"
        const val DOING_BEFORE = "doingBefore"
        const val HIDDEN_TALENT = "hiddenTalent"
        const val RESPONSIBILITIES_AT_WORK = "responsibilitiesAtWork"
        const val PERSONAL_EMAIL = "personalEmail"
        const val TWITTER_HANDLE = "twitterHandle"
        const val GOOGLE_PLUS_ID = "googlePlusId"
        const val HANGOUTS_USER_NAME = "hangoutsUsername"
        const val FUN_THINGS_ABOUT_ME = "funThingsAboutMe"
        const val LEAVE_STATUS = "leaveStatus"
        const val SECURITY_ROLE = "securityRole"
        const val ACCOUNT_STATUS = "accountStatus"
        const val CAN_CHANGE_MANAGER = "canChangeManager"
        const val CAN_CHANGE_PASSWORD = "canChangePassword"
        const val NEVER_BEEN_ACTIVATED = "neverBeenActivated"
        const val CAN_UPDATE_SKILL = "canUpdateSkill"
        const val CAN_RESET_PASSWORD = "canResetPassword"
        const val CAN_CHANGE_ACCOUNT_STATUS = "canChangeAccountStatus"
        const val CAN_CHANGE_SECURITY_PROFILE = "canChangeSecurityProfile"
        const val CAN_RESEND_ACTIVATION_EMAIL = "canResendActivationEmail"
        const val EDITABLE_FIELDS = "editableFields"
        const val READABLE_FIELDS = "readableFields"
        const val SMALL_PICTURE_ID = "smallPictureId"
        const val MEDIUM_PICTURE_ID = "mediumPictureId"
        const val ORIGINAL_PICTURE_ID = "originalPictureId"
    }

    /**
     * Copies the list-level fields from the cursor's current row into employee. The cursor must
     * already be positioned on a row, and its projection must contain every column read here, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    private fun getSmallEmployee(cursor: Cursor, employee: Employee) {
        employee.id = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMPLOYEE_ID))
        employee.fullName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FULL_NAME))
        employee.lastName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LAST_NAME))
        employee.firstName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FIRST_NAME))
        // Booleans written through ContentValues are stored as 1 or 0, so a stored 1 means true; a
        // NULL column reads as 0 from getInt and becomes false.
        employee.isActive = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.IS_ACTIVE)) == 1
        employee.managerId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.MANAGER_ID))
        employee.positionId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.POSITION_ID))
        employee.locationId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LOCATION_ID))
        employee.divisionId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DIVISION_ID))
        // Dates are stored as epoch milliseconds. The isNull check keeps a missing date null,
        // because getLong on NULL would return 0 and produce a Date at the epoch.
        employee.startDate = if (cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.START_DATE))) null else Date(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.START_DATE)))
        employee.departmentId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DEPARTMENT_ID))
        employee.mediumPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.MEDIUM_PICTURE_ID))
        employee.originalPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ORIGINAL_PICTURE_ID))
        // The column holds the numeric value written by insertEmployee; a NULL column reaches
        // getLeaveStatus as 0.
        employee.leaveStatus = EmployeeHelper.getLeaveStatus(cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.LEAVE_STATUS)))
        employee.currentTimeOffLeaveRequest = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST))
        // Security role and account status are stored as enum names and turned back into types by
        // EmployeeHelper; the column string may be null.
        employee.securityRole = EmployeeHelper.getSecurityRole(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SECURITY_ROLE)))
        employee.accountStatus = EmployeeHelper.getAccountStatus(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ACCOUNT_STATUS)))
    }

    /**
     * Writes every column of one detailed employee. Because of CONFLICT_REPLACE on the UNIQUE
     * employeeId, an existing row with the same id is deleted and a new row is inserted, so the
     * _ID value can change while all other columns are overwritten.
     */
    private fun insertEmployee(db: SQLiteDatabase, e: EmployeeDetail) {
        val values = ContentValues()
        values.put(EmployeeEntry.EMAIL, e.email)
        values.put(EmployeeEntry.EMPLOYEE_ID, e.id)
        values.put(EmployeeEntry.ABOUT_ME, e.aboutMe)
        // A Boolean put is stored as 1 or 0, which matches the "== 1" checks in the readers.
        values.put(EmployeeEntry.IS_ACTIVE, e.isActive)
        values.put(EmployeeEntry.LAST_NAME, e.lastName)
        values.put(EmployeeEntry.FULL_NAME, e.fullName)
        values.put(EmployeeEntry.FIRST_NAME, e.firstName)
        values.put(EmployeeEntry.WORK_PHONE, e.workPhone)
        values.put(EmployeeEntry.CELL_PHONE, e.cellPhone)
        values.put(EmployeeEntry.SKYPE_NAME, e.skypeName)
        values.put(EmployeeEntry.YAMMER_URL, e.yammerUrl)
        values.put(EmployeeEntry.LINKED_IN_URL, e.linkedInUrl)
        values.put(EmployeeEntry.PERSONAL_EMAIL, e.personalEmail)
        values.put(EmployeeEntry.TWITTER_HANDLE, e.twitterHandle)
        // Leave status is stored by its numeric value and the two role types by their names. A
        // null object gives null through the safe call, which leaves the column NULL.
        values.put(EmployeeEntry.LEAVE_STATUS, e.leaveStatus?.value)
        values.put(EmployeeEntry.SECURITY_ROLE, e.securityRole?.name)
        values.put(EmployeeEntry.ACCOUNT_STATUS, e.accountStatus?.name)
        values.put(EmployeeEntry.HANGOUTS_USER_NAME, e.hangoutsUsername)
        values.put(EmployeeEntry.FUN_THINGS_ABOUT_ME, e.funThingsAboutMe)
        values.put(EmployeeEntry.RESPONSIBILITIES_AT_WORK, e.responsibilitiesAtWork)
        values.put(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST, e.currentTimeOffLeaveRequest)
        // If spotlight is null, all seven spotlight columns are stored NULL. On reading,
        // getFullEmployee always creates a new spotlight whose strings are null, so a null
        // spotlight comes back as an empty object.
        values.put(EmployeeEntry.ANIMAL, e.spotlight?.animal)
        values.put(EmployeeEntry.DOING_NOW, e.spotlight?.doingNow)
        values.put(EmployeeEntry.WISH_TO_DO, e.spotlight?.wishToDo)
        values.put(EmployeeEntry.FAVORITES, e.spotlight?.favorites)
        values.put(EmployeeEntry.ANOTHER_JOB, e.spotlight?.anotherJob)
        values.put(EmployeeEntry.DOING_BEFORE, e.spotlight?.doingBefore)
        values.put(EmployeeEntry.HIDDEN_TALENT, e.spotlight?.hiddenTalent)
        // Dates are stored as epoch milliseconds (Long); a null date leaves the column NULL.
        values.put(EmployeeEntry.START_DATE, e.startDate?.time)
        values.put(EmployeeEntry.BIRTH_DATE, e.birthDate?.time)
        values.put(EmployeeEntry.UPDATED_ON, e.updatedOn?.time)
        values.put(EmployeeEntry.CAN_UPDATE_SKILL, e.canUpdateSkill)
        values.put(EmployeeEntry.CAN_CHANGE_MANAGER, e.canChangeManager)
        values.put(EmployeeEntry.CAN_CHANGE_PASSWORD, e.canChangePassword)
        values.put(EmployeeEntry.NEVER_BEEN_ACTIVATED, e.neverBeenActivated)
        // If availableAdminActions is null, these four columns are stored NULL; the reader has no
        // NULL check for them, so they come back as false.
        values.put(EmployeeEntry.CAN_RESET_PASSWORD, e.availableAdminActions?.canResetPassword)
        values.put(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS, e.availableAdminActions?.canChangeAccountStatus)
        values.put(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE, e.availableAdminActions?.canChangeSecurityProfile)
        values.put(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL, e.availableAdminActions?.canResendActivationEmail)
        values.put(EmployeeEntry.AVATAR_ID, e.avatarId)
        values.put(EmployeeEntry.TENANT_ID, e.tenantId)
        values.put(EmployeeEntry.MANAGER_ID, e.managerId)
        values.put(EmployeeEntry.POSITION_ID, e.positionId)
        values.put(EmployeeEntry.LOCATION_ID, e.locationId)
        values.put(EmployeeEntry.DIVISION_ID, e.divisionId)
        values.put(EmployeeEntry.DEPARTMENT_ID, e.departmentId)
        values.put(EmployeeEntry.GOOGLE_PLUS_ID, e.googlePlusId)
        values.put(EmployeeEntry.SMALL_PICTURE_ID, e.smallPictureId)
        values.put(EmployeeEntry.MEDIUM_PICTURE_ID, e.mediumPictureId)
        values.put(EmployeeEntry.ORIGINAL_PICTURE_ID, e.originalPictureId)
        // Permission lists are stored as JSON text in TEXT columns and parsed back with a
        // List<String> TypeToken in getFullEmployee.
        values.put(EmployeeEntry.READABLE_FIELDS, JsonHelper.serialize(e.permissions?.readableFields))
        values.put(EmployeeEntry.EDITABLE_FIELDS, JsonHelper.serialize(e.permissions?.editableFields))
        // insertWithOnConflict reports an SQL error by returning -1, and that result is not
        // checked here.
        db.insertWithOnConflict(EmployeeEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Fills every field of an EmployeeDetail from the current row, so the cursor needs all
     * columns; loadEmployeeById supplies them with a null projection. The nested objects are
     * created fresh before they are filled, so the safe-call assignments below always take effect.
     */
    private fun getFullEmployee(cursor: Cursor, employee: EmployeeDetail) {
        getSmallEmployee(cursor, employee)
        employee.spotlight = EmployeeSpotlight()
        employee.permissions = EmployeePermission()
        employee.availableAdminActions = EmployeeAction()
        employee.email = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMAIL))
        // avatarId is read through getInt, so a NULL column gives 0.
        employee.avatarId = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.AVATAR_ID))
        employee.aboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ABOUT_ME))
        employee.tenantId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.TENANT_ID))
        employee.workPhone = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.WORK_PHONE))
        employee.cellPhone = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.CELL_PHONE))
        employee.skypeName = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SKYPE_NAME))
        employee.yammerUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.YAMMER_URL))
        employee.birthDate = if (cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.BIRTH_DATE))) null else Date(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.BIRTH_DATE)))
        employee.updatedOn = if (cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.UPDATED_ON))) null else Date(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.UPDATED_ON)))
        employee.linkedInUrl = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.LINKED_IN_URL))
        employee.googlePlusId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.GOOGLE_PLUS_ID))
        employee.personalEmail = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.PERSONAL_EMAIL))
        employee.twitterHandle = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.TWITTER_HANDLE))
        employee.hangoutsUsername = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.HANGOUTS_USER_NAME))
        employee.funThingsAboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FUN_THINGS_ABOUT_ME))
        employee.responsibilitiesAtWork = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.RESPONSIBILITIES_AT_WORK))
        employee.spotlight?.animal = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ANIMAL))
        employee.spotlight?.doingNow = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DOING_NOW))
        employee.spotlight?.favorites = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.FAVORITES))
        employee.spotlight?.wishToDo = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.WISH_TO_DO))
        employee.spotlight?.anotherJob = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ANOTHER_JOB))
        employee.spotlight?.doingBefore = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.DOING_BEFORE))
        employee.spotlight?.hiddenTalent = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.HIDDEN_TALENT))
        // These four flags are only assigned when the column is not NULL; a NULL keeps whatever
        // value the newly constructed EmployeeDetail already holds.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_UPDATE_SKILL))) {
            employee.canUpdateSkill = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_UPDATE_SKILL)) == 1
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_MANAGER))) {
            employee.canChangeManager = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_MANAGER)) == 1
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_PASSWORD))) {
            employee.canChangePassword = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_PASSWORD)) == 1
        }
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(EmployeeEntry.NEVER_BEEN_ACTIVATED))) {
            employee.neverBeenActivated = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.NEVER_BEEN_ACTIVATED)) == 1
        }
        employee.smallPictureId = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.SMALL_PICTURE_ID))
        // Unlike the four flags above, the admin-action columns are not checked for NULL, so a
        // NULL reads as 0 and becomes false.
        employee.availableAdminActions?.canResetPassword = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_RESET_PASSWORD)) == 1
        employee.availableAdminActions?.canChangeAccountStatus = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS)) == 1
        employee.availableAdminActions?.canResendActivationEmail = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL)) == 1
        employee.availableAdminActions?.canChangeSecurityProfile = cursor.getInt(cursor.getColumnIndexOrThrow(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE)) == 1
        // Turns the JSON text back into List<String>. The anonymous TypeToken subclass keeps the
        // generic element type available at runtime for Gson.
        employee.permissions?.readableFields = JsonHelper.deSerialize(object : TypeToken<List<String>>() {}.type, cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.READABLE_FIELDS)))
        employee.permissions?.editableFields = JsonHelper.deSerialize(object : TypeToken<List<String>>() {}.type, cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EDITABLE_FIELDS)))
    }

    // Appends an "AND field in (?, ...)" clause and collects the bound values into args
    private fun filterList(builder: StringBuilder, list: List<String>?, field: String, args: MutableList<String>) {
        // A null or empty list adds no clause, so that filter is skipped entirely rather than
        // matching nothing.
        if (list.isNullOrEmpty()) {
            return
        }
        builder.append(" AND ").append(field).append(" in (")
        // Example: list ["a","b","c"] with field locationId appends " AND locationId in (?,?,?)"
        // and adds a, b, c to args in that order. Placeholders and args must stay in step, because
        // rawQuery binds them by position.
        list.forEachIndexed { i, s ->
            builder.append("?")
            args.add(s)
            if (i < list.size - 1) {
                builder.append(",")
            }
        }
        builder.append(")")
    }

    /**
     * Returns the CREATE statement only; the caller executes it. _ID INTEGER PRIMARY KEY is the
     * rowid, and the UNIQUE constraint on employeeId is the conflict that insertEmployee's REPLACE
     * resolves.
     */
    fun createTable(): String {
        val query = StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(EmployeeEntry.TABLE_NAME).append(" (")
                .append(BaseColumns._ID).append(" INTEGER PRIMARY KEY,")
                .append(EmployeeEntry.EMPLOYEE_ID).append(" TEXT NOT NULL UNIQUE,")
        // BOOLEAN columns hold the 1 or 0 written from Kotlin Booleans, and INTEGER date columns
        // hold epoch milliseconds.
        query.append(EmployeeEntry.EMAIL).append(" TEXT,")
                .append(EmployeeEntry.ABOUT_ME).append(" TEXT,")
                .append(EmployeeEntry.AVATAR_ID).append(" INT,")
                .append(EmployeeEntry.TENANT_ID).append(" TEXT,")
                .append(EmployeeEntry.LAST_NAME).append(" TEXT,")
                .append(EmployeeEntry.FULL_NAME).append(" TEXT,")
                .append(EmployeeEntry.FIRST_NAME).append(" TEXT,")
                .append(EmployeeEntry.MANAGER_ID).append(" TEXT,")
                .append(EmployeeEntry.WORK_PHONE).append(" TEXT,")
                .append(EmployeeEntry.CELL_PHONE).append(" TEXT,")
                .append(EmployeeEntry.SKYPE_NAME).append(" TEXT,")
                .append(EmployeeEntry.YAMMER_URL).append(" TEXT,")
                .append(EmployeeEntry.POSITION_ID).append(" TEXT,")
                .append(EmployeeEntry.LOCATION_ID).append(" TEXT,")
                .append(EmployeeEntry.DIVISION_ID).append(" TEXT,")
                .append(EmployeeEntry.LEAVE_STATUS).append(" INT,")
                .append(EmployeeEntry.IS_ACTIVE).append(" BOOLEAN,")
                .append(EmployeeEntry.START_DATE).append(" INTEGER,")
                .append(EmployeeEntry.BIRTH_DATE).append(" INTEGER,")
                .append(EmployeeEntry.UPDATED_ON).append(" INTEGER,")
                .append(EmployeeEntry.LINKED_IN_URL).append(" TEXT,")
                .append(EmployeeEntry.DEPARTMENT_ID).append(" TEXT,")
                .append(EmployeeEntry.SECURITY_ROLE).append(" TEXT,")
                .append(EmployeeEntry.GOOGLE_PLUS_ID).append(" TEXT,")
                .append(EmployeeEntry.PERSONAL_EMAIL).append(" TEXT,")
                .append(EmployeeEntry.ACCOUNT_STATUS).append(" TEXT,")
                .append(EmployeeEntry.TWITTER_HANDLE).append(" TEXT,")
                .append(EmployeeEntry.SMALL_PICTURE_ID).append(" TEXT,")
                .append(EmployeeEntry.MEDIUM_PICTURE_ID).append(" TEXT,")
                .append(EmployeeEntry.HANGOUTS_USER_NAME).append(" TEXT,")
                .append(EmployeeEntry.ORIGINAL_PICTURE_ID).append(" TEXT,")
                .append(EmployeeEntry.FUN_THINGS_ABOUT_ME).append(" TEXT,")
                .append(EmployeeEntry.CAN_CHANGE_MANAGER).append(" BOOLEAN,")
                .append(EmployeeEntry.NEVER_BEEN_ACTIVATED).append(" BOOLEAN,")
                .append(EmployeeEntry.RESPONSIBILITIES_AT_WORK).append(" TEXT,")
                .append(EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST).append(" TEXT,")
        // The last column has no trailing comma, so a column appended after it needs a comma added
        // here.
        query.append(EmployeeEntry.ANIMAL).append(" TEXT,")
                .append(EmployeeEntry.DOING_NOW).append(" TEXT,")
                .append(EmployeeEntry.FAVORITES).append(" TEXT,")
                .append(EmployeeEntry.WISH_TO_DO).append(" TEXT,")
                .append(EmployeeEntry.ANOTHER_JOB).append(" TEXT,")
                .append(EmployeeEntry.DOING_BEFORE).append(" TEXT,")
                .append(EmployeeEntry.HIDDEN_TALENT).append(" TEXT,")
                .append(EmployeeEntry.EDITABLE_FIELDS).append(" TEXT,")
                .append(EmployeeEntry.READABLE_FIELDS).append(" TEXT,")
                .append(EmployeeEntry.CAN_UPDATE_SKILL).append(" BOOLEAN,")
                .append(EmployeeEntry.CAN_RESET_PASSWORD).append(" BOOLEAN,")
                .append(EmployeeEntry.CAN_CHANGE_PASSWORD).append(" BOOLEAN,")
                .append(EmployeeEntry.CAN_CHANGE_ACCOUNT_STATUS).append(" BOOLEAN,")
                .append(EmployeeEntry.CAN_CHANGE_SECURITY_PROFILE).append(" BOOLEAN,")
                .append(EmployeeEntry.CAN_RESEND_ACTIVATION_EMAIL).append(" BOOLEAN")
        query.append(")")
        return query.toString()
    }

    /**
     * Upgrade step that adds positionId to a table created without it. If the column already
     * exists, SQLite rejects the ALTER; that error is caught and printed, so the call can be
     * repeated. A null db does nothing.
     */
    fun addPositionIdColumn(db: SQLiteDatabase?) {
        try {
            db?.execSQL("ALTER TABLE ${EmployeeEntry.TABLE_NAME} ADD COLUMN ${EmployeeEntry.POSITION_ID} TEXT")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Returns every row, active or not, in no specified order, with a projection that covers each
     * column getSmallEmployee reads.
     */
    fun loadEmployees(db: SQLiteDatabase): List<Employee> {
        val list = ArrayList<Employee>()
        val projection = arrayOf(
                EmployeeEntry.EMPLOYEE_ID,
                EmployeeEntry.IS_ACTIVE,
                EmployeeEntry.FULL_NAME,
                EmployeeEntry.LAST_NAME,
                EmployeeEntry.FIRST_NAME,
                EmployeeEntry.LOCATION_ID,
                EmployeeEntry.DIVISION_ID,
                EmployeeEntry.DEPARTMENT_ID,
                EmployeeEntry.MANAGER_ID,
                EmployeeEntry.START_DATE,
                EmployeeEntry.POSITION_ID,
                EmployeeEntry.SMALL_PICTURE_ID,
                EmployeeEntry.CURRENT_TIME_OFF_LEAVE_REQUEST,
                EmployeeEntry.LEAVE_STATUS,
                EmployeeEntry.MEDIUM_PICTURE_ID,
                EmployeeEntry.ORIGINAL_PICTURE_ID,
                EmployeeEntry.SECURITY_ROLE,
                EmployeeEntry.ACCOUNT_STATUS
        )
        var cursor: Cursor? = null
        try {
            // A null selection with null arguments selects all rows.
            cursor = db.query(EmployeeEntry.TABLE_NAME, projection, null, null, null, null, null)
            while (cursor.moveToNext()) {
                val employee = Employee()
                getSmallEmployee(cursor, employee)
                list.add(employee)
            }
        } catch (e: Throwable) {
            // Rows already added before a failure stay in the returned list, so an error can give
            // a partial result.
            LogHelper.error(e)
        } finally {
            cursor?.close()
        }
        return list
    }

    /**
     * Returns null when no row has this id or the query fails. The loop keeps the last row, and
     * the UNIQUE employeeId allows at most one.
     */
    fun getAboutMe(db: SQLiteDatabase, id: String): String? {
        var aboutMe: String? = null
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                    EmployeeEntry.TABLE_NAME,
                    arrayOf(EmployeeEntry.ABOUT_ME),
                    "${EmployeeEntry.EMPLOYEE_ID} = ?",
                    arrayOf(id), null, null, null)
            while (cursor.moveToNext()) {
                aboutMe = cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.ABOUT_ME))
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            cursor?.close()
        }
        return aboutMe
    }

    /**
     * Returns null when no row has this id or the query fails; the loop keeps the last row's
     * value.
     */
    fun getStartDate(db: SQLiteDatabase, id: String): Date? {
        var started: Date? = null
        var cursor: Cursor? = null
        try {
            cursor = db.query(
                    EmployeeEntry.TABLE_NAME,
                    arrayOf(EmployeeEntry.START_DATE),
                    "${EmployeeEntry.EMPLOYEE_ID} = ?",
                    arrayOf(id), null, null, null)
            while (cursor.moveToNext()) {
                started = Date(cursor.getLong(cursor.getColumnIndexOrThrow(EmployeeEntry.START_DATE)))
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            cursor?.close()
        }
        return started
    }

    /**
     * Unlike the list overload, this runs with no transaction and no catch, so anything
     * insertEmployee throws reaches the caller.
     */
    fun insert(db: SQLiteDatabase, employee: EmployeeDetail) {
        insertEmployee(db, employee)
    }

    /**
     * All rows are written in one transaction. If any row throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back the whole batch. A row whose insert only returns -1
     * does not throw, so the rest still commit.
     */
    fun insert(db: SQLiteDatabase, list: List<EmployeeDetail>) {
        try {
            db.beginTransaction()
            list.forEach { insertEmployee(db, it) }
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            LogHelper.error("Employee", e)
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Removes the row with this employee id; when no row matches, nothing is deleted and nothing
     * is reported.
     */
    fun deleteEmployee(db: SQLiteDatabase, employeeId: String) {
        try {
            db.delete(EmployeeEntry.TABLE_NAME, "${EmployeeEntry.EMPLOYEE_ID}=?", arrayOf(employeeId))
        } catch (e: Throwable) {
            LogHelper.error(e)
        }
    }

    /**
     * Changes only positionId for each listed employee. An employeeId with no row updates zero
     * rows and is passed over. A throw rolls back every update in the batch.
     */
    fun updatePosition(db: SQLiteDatabase, list: List<PositionModel>) {
        try {
            db.beginTransaction()
            list.forEach {
                val values = ContentValues()
                values.put(EmployeeEntry.POSITION_ID, it.positionId)
                db.update(EmployeeEntry.TABLE_NAME, values, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(it.employeeId))
            }
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            db.endTransaction()
        }
    }

    fun loadEmployeeById(db: SQLiteDatabase, id: String): EmployeeDetail? {
        var cursor: Cursor? = null
        var employee: EmployeeDetail? = null
        try {
            // A null projection selects all columns, which getFullEmployee needs. The result is
            // null when no row matches or the query fails.
            cursor = db.query(EmployeeEntry.TABLE_NAME, null, "${EmployeeEntry.EMPLOYEE_ID} = ?", arrayOf(id), null, null, null)
            while (cursor.moveToNext()) {
                val e = EmployeeDetail()
                getFullEmployee(cursor, e)
                employee = e
            }
        } catch (e: Throwable) {
            LogHelper.error(e)
        } finally {
            cursor?.close()
        }
        return employee
    }

    /**
     * Returns the ids of active employees that match every search word and every non-empty filter
     * list. A null words list means no text filter; an empty words list returns an empty result at
     * once, without querying.
     */
    fun filterEmployees(db: SQLiteDatabase, words: List<String>?, filter: EmployeeFilter): List<String> {
        val list = ArrayList<String>()
        if (words != null && words.isEmpty()) {
            return list
        }
        val args = ArrayList<String>()
        val query = StringBuilder()
        query.append("select ${EmployeeEntry.EMPLOYEE_ID} from ${EmployeeEntry.TABLE_NAME}")
                .append(" where ${EmployeeEntry.IS_ACTIVE} = 1")
        if (words != null) {
            query.append(" AND")
            // Each word must match at least one of these five fields (OR inside its parentheses),
            // and the words are joined with AND. Example: words ["ann","dev"] gives "isActive = 1
            // AND (fullName like ? escape '\' OR ... ) AND ( ... )" with ten args: "%ann%" five
            // times, then "%dev%" five times.
            val employeeFields = arrayListOf(EmployeeEntry.FULL_NAME, EmployeeEntry.EMAIL, EmployeeEntry.ABOUT_ME,
                    EmployeeEntry.FUN_THINGS_ABOUT_ME, EmployeeEntry.RESPONSIBILITIES_AT_WORK)
            val fieldSize = employeeFields.size
            val wordSize = words.size
            words.forEachIndexed { i, s ->
                query.append(" (")
                employeeFields.forEachIndexed { j, e ->
                    query.append("$e like ? escape '\\'")
                    args.add("%$s%")
                    if (j < fieldSize - 1) {
                        query.append(" OR ")
                    }
                }
                query.append(") ")
                if (i < wordSize - 1) {
                    query.append("AND")
                }
            }
        }
        // Filter clauses come after the word clauses, and each adds its args after the word args,
        // so the bound order matches the placeholder order.
        filterList(query, filter.locations, EmployeeEntry.LOCATION_ID, args)
        filterList(query, filter.divisions, EmployeeEntry.DIVISION_ID, args)
        filterList(query, filter.positions, EmployeeEntry.POSITION_ID, args)
        filterList(query, filter.departments, EmployeeEntry.DEPARTMENT_ID, args)
        var cursor: Cursor? = null
        try {
            // rawQuery binds args to the ? placeholders by position.
            cursor = db.rawQuery(query.toString(), args.toTypedArray())
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndexOrThrow(EmployeeEntry.EMPLOYEE_ID)))
            }
        } catch (e: Throwable) {
            // A failure partway through reading leaves the ids collected so far in the returned
            // list.
            LogHelper.error(e)
        } finally {
            cursor?.close()
        }
        return list
    }
}
