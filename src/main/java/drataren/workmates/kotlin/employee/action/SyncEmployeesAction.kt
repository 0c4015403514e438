/*
 * Downloads employees, their skills and their permissions from the server and hands each batch to
 * AddEmployeeAction for storage. With a stored last-updated date and no reference id, it fetches
 * changes since that date in one round of three requests. Otherwise it pages through the full
 * list, using the id of the last employee in each page as the cursor. Each batch merges
 * permissions and skill-update rights into the details and tracks the newest update date. The
 * store state itself is returned unchanged.
 */
package drataren.workmates.kotlin.employee.action

import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.ObservableEmitter

import java.util.Date

import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeDetail
import drataren.workmates.kotlin.employee.model.EmployeeSkill
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel
import drataren.workmates.people.store.actions.SyncProfileAction
import drataren.workmates.people.store.actions.SyncSkillAction

class SyncEmployeesAction : StateAsyncAction<EmployeeState, Boolean>() {
    /**
     * Records requested per page from each of the three endpoints in paging mode.
     */
    private val pageSize = 1000

    /**
     * A skill sync is started as soon as this action is constructed, before it executes.
     */
    init {
        SyncSkillAction().start()
    }

    override fun getStore(): StoreBase<EmployeeState>? {
        return StoreFactory.getStore(EmployeeStore::class.java)
    }

    override fun cancelAfter(after: ActionBase<*>): Boolean {
        return after is SyncEmployeesAction
    }

    /**
     * Examples: lastUpdated set and referenceId null gives a delta sync; referenceId "X" resumes
     * paging from "X" whatever the date is; both null pages from the start.
     */
    override fun executeAsync(s: EmployeeState?): Observable<Boolean> {
        return if (s?.lastUpdated != null && s.referenceId == null) {
            obsSync(s.lastUpdated!!)
        } else {
            obsPaging(s?.referenceId)
        }
    }

    /**
     * Data reaches the store through AddEmployeeAction, so the boolean result leaves state as it
     * is.
     */
    override fun applyAsyncChanged(s: EmployeeState?, updated: Boolean?): EmployeeState? {
        return s
    }

    override fun sequence(action: ActionBase<*>): Boolean {
        return action is ResetEmployeeAction
    }

    private fun obsSync(lastUpdated: Date): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            val date = DateHelper.toUTC(lastUpdated)
            val employee = NetworkHelper.get<PagingModel<EmployeeDetail>?>(UrlHelper.employeeUrl(date), object : TypeToken<PagingModel<EmployeeDetail>>() {}.type)
            val skill = NetworkHelper.get<PagingModel<EmployeeSkill>?>(UrlHelper.skillUrl(date), object : TypeToken<PagingModel<EmployeeSkill>>() {}.type)
            val permission = NetworkHelper.get<PagingModel<EmployeeDetail>?>(UrlHelper.permissionUrl(date), object : TypeToken<PagingModel<EmployeeDetail>>() {}.type)
            // All three responses must be present for the batch to be applied. If any is null,
            // nothing is stored but true is still emitted.
            if (employee != null && skill != null && permission != null) {
                updateEmployees(null, lastUpdated, employee.items, skill.items, permission.items)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    private fun obsPaging(referenceId: String?): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            var refId = referenceId
            var lastUpdate: Date? = null
            var moreItem = true
            // The loop stops when a page reports no items left, or breaks when any request returns
            // null. Pages fetched before the break have already been handed to AddEmployeeAction.
            while (moreItem) {
                val employee = NetworkHelper.get<PagingModel<EmployeeDetail>?>(UrlHelper.employeeUrl(refId, pageSize), object : TypeToken<PagingModel<EmployeeDetail>>() {}.type)
                val skill = NetworkHelper.get<PagingModel<EmployeeSkill>?>(UrlHelper.skillUrl(refId, pageSize), object : TypeToken<PagingModel<EmployeeSkill>>() {}.type)
                val permission = NetworkHelper.get<PagingModel<EmployeeDetail>?>(UrlHelper.permissionUrl(refId, pageSize), object : TypeToken<PagingModel<EmployeeDetail>>() {}.type)
                if (employee == null || skill == null || permission == null) break
                moreItem = employee.itemsLeft
                // With itemsLeft true and a page ending in id "E1000", the next requests start
                // from "E1000". On the last page refId is null, and that null goes to
                // AddEmployeeAction with the final batch.
                refId = if (employee.items.isEmpty()) null else employee.items[employee.items.size-1].id
                if (!moreItem) refId = null
                // The page-level lastUpdatedOn is considered first, and updateEmployees may then
                // raise it further from individual items.
                if (DateHelper.before(lastUpdate, employee.lastUpdatedOn)) lastUpdate = employee.lastUpdatedOn
                lastUpdate = updateEmployees(refId, lastUpdate, employee.items, skill.items, permission.items)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }
    }

    /**
     * Builds Employee summaries from the details and returns the latest updatedOn seen, starting
     * from date.
     */
    private fun updateEmployees(refId: String?, date: Date?, list: List<EmployeeDetail>,
                                skills: List<EmployeeSkill>,
                                permissions: List<EmployeeDetail>): Date? {
        var lastUpdated = date
        val employees = ArrayList<Employee>()
        // Lookup maps are keyed by employee id, so with duplicate ids the later entry wins.
        val skillDic = skills.map { it.id to it }.toMap()

        val login = AuthStore.instance.employee
        var currentEmployee: EmployeeDetail? = null
        val loginId = login?.id
        val permissionDic = permissions.map { it.id to it }.toMap()

        for (item in list) {
            // When the logged-in employee is in this batch, a profile sync is started for them
            // after the loop.
            if (loginId == item.id) currentEmployee = item

            employees.add(EmployeeHelper.createEmployee(item))
            if (DateHelper.before(lastUpdated, item.updatedOn)) {
                lastUpdated = item.updatedOn
            }

            // An employee missing from the permission response gets null permissions. One missing
            // from the skill response gets canUpdateSkill false.
            item.permissions = permissionDic[item.id]?.permissions
            item.canUpdateSkill = skillDic[item.id]?.canUpdate ?: false
        }

        // sync my current employee
        currentEmployee?.let {
            SyncProfileAction(it.id).start()
        }

        // The details in list now carry the merged permissions and canUpdateSkill flags when they
        // are stored.
        AddEmployeeAction(list, skills, employees, lastUpdated, refId).start()
        return lastUpdated
    }
}
