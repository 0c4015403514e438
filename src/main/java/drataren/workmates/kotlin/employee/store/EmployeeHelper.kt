/*
 * Converts People records into Employee and EmployeeDetail models, maps raw leave, security-role
 * and account-status values to their enums, and builds the filtered employee list used by the UI.
 * obsEmployees combines the employee, organization and presence store states with a filter stream.
 * On each emission it runs the SQLite word filter, can add employees found through matching
 * skills, and turns the resulting ids into EmployeeUIModel objects through addEmployee and
 * getEmployeeUIModel. The object holds no state of its own, but it reads tenant and feature
 * settings from SettingStore on each call.
 */
package drataren.workmates.kotlin.employee.store

import io.reactivex.Observable
import io.reactivex.functions.Function4

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.model.AccountStatusType
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeAction
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeePermission
import drataren.workmates.kotlin.employee.model.EmployeeSpotlight
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.model.LeaveStatusType
import drataren.workmates.kotlin.employee.model.SecurityRoleType
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.SQLiteHelper
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore
import drataren.workmates.people.models.NewPeople
import drataren.workmates.people.models.People
import drataren.workmates.shared.business.ShareHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.localize.LocalizeUtil

object EmployeeHelper {

    /**
     * Returns null for null input; otherwise builds a new Employee from the People fields, turning
     * the raw leave, role and status values into enums through the mapping helpers below.
     */
    fun getEmployee(people: People?): Employee? {
        if (people == null) return null

        return Employee().also {
            it.id = people.employeeId
            it.isActive = people.isActive
            it.fullName = people.fullName

            it.lastName = people.lastName
            it.startDate = people.startDate
            it.firstName = people.firstName
            it.managerId = people.managerId

            // Only the NewPeople subtype carries a position, so any other People leaves positionId
            // null.
            it.positionId = (people as? NewPeople)?.positionId
            it.locationId = people.locationId
            it.divisionId = people.divisionId
            it.departmentId = people.departmentId
            it.mediumPictureId = people.mediumPictureId
            it.originalPictureId = people.originalPictureId
            it.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest
            // A missing leave status becomes 0, which getLeaveStatus sends to its else branch,
            // giving a null leave status.
            it.leaveStatus = getLeaveStatus(people.leaveStatus?.value ?: 0)
            it.securityRole = getSecurityRole(people.securityRole?.name)
            it.accountStatus = getAccountStatus(people.accountStatus?.name)
        }
    }

    /**
     * Outside the workmates tenant only isActive counts; inside it the account must also not be
     * Inactive, so isActive true with accountStatus Inactive gives false there and true elsewhere.
     */
    fun isActiveUser(employee: Employee) =
        if (!SettingStore.isWorkmatesTenant) employee.isActive else
            employee.isActive && employee.accountStatus != AccountStatusType.Inactive

    /**
     * Only 1 to 7 map to a leave status; 0, negatives and anything above 7 give null.
     */
    fun getLeaveStatus(value: Int) = when (value) {
        1 -> LeaveStatusType.Available
        2 -> LeaveStatusType.OutOfOffice
        3 -> LeaveStatusType.Sick
        4 -> LeaveStatusType.BusinessTrip
        5 -> LeaveStatusType.Remote
        6 -> LeaveStatusType.Vacation
        7 -> LeaveStatusType.Parental
        else -> null
    }

    /**
     * A null list gives null and an empty list gives an empty list; entries whose id is null are
     * skipped, so the result can be shorter than the input.
     */
    fun getIds(list: List<Employee>?): List<String>? {
        if (list == null) return null
        val ids = arrayListOf<String>()
        list.forEach {
            if (it.id != null)
                ids.add(it.id!!)
        }

        return ids
    }

    /**
     * Null or inactive employees get no image URL; the medium picture id is preferred and the
     * original is used only when the medium one is empty by StringHelper.isEmpty.
     */
    fun getEmployeeImageUrl(employee: Employee?): String? {
        if (employee == null || !employee.isActive)
            return null

        val pictureId = if (!StringHelper.isEmpty(employee.mediumPictureId))
            employee.mediumPictureId else employee.originalPictureId

        return WebApiUrl.getPeopleImageUrl(employee.id, pictureId, employee.fullName)
    }

    /**
     * Matches the exact, case-sensitive role name, so "manager" or any unknown string gives null
     * just as null does.
     */
    fun getSecurityRole(value: String?) = when (value) {
        null -> null
        "HrUser" -> SecurityRoleType.HrUser
        "ItUser" -> SecurityRoleType.ItUser
        "Manager" -> SecurityRoleType.Manager
        "HrAdmin" -> SecurityRoleType.HrAdmin
        "None" -> SecurityRoleType.None
        "Employee" -> SecurityRoleType.Employee
        else -> null
    }

    /**
     * Copies an EmployeeDetail back into the lighter Employee; the enum fields are already typed,
     * so they are copied as they are, while the small picture, contact and nested permission data
     * are not carried over.
     */
    fun createEmployee(employee: EmployeeDetail): Employee {
        return Employee().also {
            it.id = employee.id
            it.isActive = employee.isActive
            it.fullName = employee.fullName

            it.lastName = employee.lastName
            it.firstName = employee.firstName
            it.startDate = employee.startDate
            it.managerId = employee.managerId

            it.leaveStatus = employee.leaveStatus
            it.securityRole = employee.securityRole
            it.accountStatus = employee.accountStatus

            it.positionId = employee.positionId
            it.locationId = employee.locationId
            it.divisionId = employee.divisionId
            it.departmentId = employee.departmentId

            it.mediumPictureId = employee.mediumPictureId
            it.originalPictureId = employee.originalPictureId
            it.currentTimeOffLeaveRequest = employee.currentTimeOffLeaveRequest
        }
    }

    /**
     * Returns null for null input; otherwise fills every detail field, including contact data and
     * the nested admin-action, permission and spotlight objects.
     */
    fun getEmployeeDetail(people: People?): EmployeeDetail? {
        if (people == null) return null

        return EmployeeDetail().also {
            it.id = people.employeeId
            it.isActive = people.isActive
            it.fullName = people.fullName

            it.lastName = people.lastName
            it.firstName = people.firstName

            it.locationId = people.locationId
            it.divisionId = people.divisionId
            it.departmentId = people.departmentId

            it.smallPictureId = people.smallPictureId
            it.mediumPictureId = people.mediumPictureId
            it.originalPictureId = people.originalPictureId
            it.leaveStatus = getLeaveStatus(people.leaveStatus?.value ?: 0)
            it.securityRole = getSecurityRole(people.securityRole?.name)
            it.accountStatus = getAccountStatus(people.accountStatus?.name)

            it.email = people.email
            it.aboutMe = people.aboutMe
            it.avatarId = people.avatarId
            it.tenantId = people.tenantId
            it.managerId = people.managerId
            it.startDate = people.startDate
            it.birthDate = people.birthDate
            it.updatedOn = people.updatedOn

            it.workPhone = people.workPhone
            it.cellPhone = people.cellPhone
            it.skypeName = people.skypeName
            it.yammerUrl = people.yammerUrl
            it.linkedInUrl = people.linkedInUrl
            it.googlePlusId = people.googlePlusId
            it.personalEmail = people.personalEmail
            it.twitterHandle = people.twitterHandle
            it.hangoutsUsername = people.hangoutsUsername
            it.funThingsAboutMe = people.funThingsAboutMe
            it.responsibilitiesAtWork = people.responsibilitiesAtWork
            it.currentTimeOffLeaveRequest = people.currentTimeOffLeaveRequest

            // Each nested object is built only when the source has it, so a missing one leaves the
            // EmployeeDetail field at its own default rather than an empty object.
            if (people.availableAdminActions != null) {
                it.availableAdminActions = EmployeeAction().also { act ->
                    act.canResetPassword = people.availableAdminActions.canResetPassword
                    act.canChangeAccountStatus = people.availableAdminActions.canChangeAccountStatus
                    act.canChangeSecurityProfile = people.availableAdminActions.canChangeSecurityProfile
                    act.canResendActivationEmail = people.availableAdminActions.canResendActivationEmail
                }
            }

            if (people.permissions != null) {
                it.permissions = EmployeePermission().also { p ->
                    p.readableFields = people.permissions.readableFields
                    p.editableFields = people.permissions.editableFields
                }
            }

            if (people.spotlight != null) {
                it.spotlight = EmployeeSpotlight().also { spot ->
                    spot.animal = people.spotlight.animal
                    spot.doingNow = people.spotlight.doingNow
                    spot.wishToDo = people.spotlight.wishToDo
                    spot.favorites = people.spotlight.favorites
                    spot.anotherJob = people.spotlight.anotherJob
                    spot.doingBefore = people.spotlight.doingBefore
                    spot.hiddenTalent = people.spotlight.hiddenTalent
                }
            }

            it.canChangeManager = people.canChangeManager
            it.canChangePassword = people.canChangePassword
            it.neverBeenActivated = people.neverBeenActivated

            it.positionId = (people as? NewPeople)?.positionId
        }
    }

    /**
     * Only the exact strings "InActive", "PendingActivation" and "Active" map to a status; any
     * other spelling, such as "Inactive", gives null.
     */
    fun getAccountStatus(value: String?) = when (value) {
        null -> null
        "InActive" -> AccountStatusType.Inactive
        "PendingActivation" -> AccountStatusType.PendingActivation
        "Active" -> AccountStatusType.Active
        else -> null
    }

    /**
     * Comparator for sorting by name: blank names become a single space so indexing the first
     * character cannot fail, names starting with a letter sort before the rest, and equal names
     * fall back to comparing ids.
     */
    fun sortByFullNameASC(lhs: Employee, rhs: Employee): Int {
        val left = if (StringHelper.isEmpty(lhs.fullName)) " " else lhs.fullName
        val right = if (StringHelper.isEmpty(rhs.fullName)) " " else rhs.fullName

        var result: Int
        // Names starting with a letter come before the others
        val leftIsLetter = StringHelper.isLetter(left!![0])
        val rightIsLetter = StringHelper.isLetter(right!![0])
        // When both or neither start with a letter, the names compare ignoring case, so "adam" and
        // "Adam" tie and the ids decide; with "9Lives" against "Zoe" only the right side is a
        // letter, giving 1 and putting Zoe first.
        result = if (!leftIsLetter && !rightIsLetter || leftIsLetter && rightIsLetter) {
            left.compareTo(right, true)
        } else {
            if (leftIsLetter) -1 else 1
        }

        if (result == 0) {
            result = LocalizeUtil.localeCompare(lhs.id, rhs.id)
        }
        return result
    }

    /**
     * Same id extraction as getIds but for a non-null list, so it always returns a list, skipping
     * null ids.
     */
    fun getEmployeeIds(employees: List<Employee>) =
        arrayListOf<String>().also { list ->
            employees.forEach {
                if (it.id != null)
                    list.add(it.id!!)
            }
        }

    /**
     * The search is lowercased and split on single spaces into words; a null employee or a null
     * filter result counts as a match, so nothing is excluded in that case.
     */
    fun filterEmployee(employee: Employee?, search: String?): Boolean {
        val filters = StringHelper.toLowerCase(search)?.split(" ")?.toTypedArray()

        return if (employee == null || filters == null) true else
            ShareHelper.searchByWords(filters, arrayOf(employee.fullName))
    }

    /**
     * A null id gives null; an id that is missing from the map or belongs to an inactive employee
     * gets a placeholder Employee that keeps the id and is named "Unknown User".
     */
    fun getEmployee(id: String?, map: Map<String, Employee>): Employee? {
        if (id == null) return null

        val employee = map[id]
        return if (employee != null && employee.isActive) employee else
            Employee().also {
                it.id = id
                it.lastName = "User"
                it.firstName = "Unknown"

                it.fullName = "Unknown User"
            }
    }

    /**
     * Builds the UI model: the employee counts as online when the presence map has an entry for
     * their id, and organization titles are looked up by id, giving null when a map is null or the
     * id is unknown.
     */
    fun getEmployeeUIModel(employee: Employee, org: OrganizationState, presence: PresenceState) =
        EmployeeUIModel(employee).also {
            val lastChanged = presence.onlineMap?.get(employee.id)
            // The presence time only moves lastChanged forward, never back to an older value.
            if (lastChanged != null && lastChanged.time > it.lastChanged)
                it.lastChanged = lastChanged.time

            it.isOnline = lastChanged != null
            it.positionName = org.positions?.get(employee.positionId)?.title
            it.locationName = org.locations?.get(employee.locationId)?.title
            it.divisionName = org.divisions?.get(employee.divisionId)?.title
            it.departmentName = org.departments?.get(employee.departmentId)?.title
        }

    /**
     * Appends models in the order of ids, skipping ids absent from the map; inactive employees are
     * added only when showTerminate is set.
     */
    private fun addEmployee(ids: List<String>?, showTerminate: Boolean, org: OrganizationState,
                            presence: PresenceState, map: Map<String, Employee>,
                            result: ArrayList<EmployeeUIModel>) {
        if (ids == null) return
        ids.forEach { id ->
            val employee = map[id]
            if (employee != null && (employee.isActive || showTerminate))
                result.add(getEmployeeUIModel(employee, org, presence))
        }
    }

    /**
     * Returns null if any of the three stores is unavailable; combineLatest emits only after every
     * source has emitted once, then recomputes the whole list whenever any state or the filter
     * changes.
     */
    fun obsEmployees(isSkillEnabled: Boolean, obsFilter: Observable<EmployeeFilter>)
            : Observable<Collection<EmployeeUIModel>>? {
        val positionStore = StoreFactory.getStore(OrganizationStore::class.java) ?: return null
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java) ?: return null
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java) ?: return null

        return Observable.combineLatest(
            employeeStore.obsState().cast(EmployeeState::class.java),
            positionStore.obsState().cast(OrganizationState::class.java),
            presenceStore.obsState().cast(PresenceState::class.java),
            obsFilter,

            Function4<EmployeeState, OrganizationState, PresenceState,
                EmployeeFilter, Collection<EmployeeUIModel>> { state, org, presence, filter ->
                val showTerminated = drataren.workmates.setting.store.SettingStore.instance.extraSetting
                    ?.featurePermissions?.areTerminatedEmployeesVisible ?: false

                // Escape SQL LIKE wildcards before splitting the search into words
                val filters = if (StringHelper.isEmpty(filter.search)) null else StringHelper.toLowerCase(filter.search)
                    ?.replace("%", "\\%")?.replace("_", "\\_")?.split(" ")

                // Holds employees found only through skill matches, kept apart from the direct SQL
                // matches.
                val skillIds = arrayListOf<String>()
                // The SQL filter gets the escaped search words, or null for an empty search,
                // together with the full filter, and its result may be null.
                val employeeIds = SQLiteHelper.filterEmployees(filters, filter)
                // Skill matching runs only for a non-empty search with skills enabled and a loaded
                // skill model: skill names matching the words give skill ids, which filterSkills
                // turns into employee ids.
                if (!filters.isNullOrEmpty() && isSkillEnabled && state.skillModel != null) {
                    val searchIds = ArrayList<String>()
                    state.skillModel!!.skills?.forEach {
                        if (drataren.workmates.kotlin.share.helper.ShareHelper.searchByWords(filters, it.name)) {
                            if (it.id != null) searchIds.add(it.id!!)
                        }
                    }

                    SQLiteHelper.filterSkills(searchIds)?.forEach {
                        // Employees already returned by the SQL filter are skipped so that nobody
                        // appears twice in the result.
                        if (employeeIds == null || !employeeIds.contains(it))
                            skillIds.add(it)
                    }
                }

                // Direct matches come first and skill-only matches after, each group in the order
                // its ids were returned.
                val result = ArrayList<EmployeeUIModel>()
                addEmployee(employeeIds, showTerminated, org, presence, state.employeeMap, result)
                addEmployee(skillIds, showTerminated, org, presence, state.employeeMap, result)
                return@Function4 result
            })
    }

}
