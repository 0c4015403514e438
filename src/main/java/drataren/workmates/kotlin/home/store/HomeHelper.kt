/*
 * Builds the leaderboard display lists by combining the latest employee, organization, presence
 * and home store states. Every emission from any of these stores rebuilds the lists from the
 * current KudosLeaderModel. addKudosLeaderItemUIModel turns each entry into an EmployeeUIModel,
 * gives it a medal from the model's thresholds and sorts the list. obsKudosLeader builds both
 * lists together, and obsKudosLeaderByType builds only the list that is asked for.
 */
package drataren.workmates.kotlin.home.store

import io.reactivex.Observable
import io.reactivex.functions.Function4
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.home.model.KudosLeaderModel
import drataren.workmates.kotlin.home.model.KudosLeaderType
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.share.store.PresenceState
import drataren.workmates.kotlin.share.store.PresenceStore

object HomeHelper
{
	private fun addKudosLeaderItemUIModel(employeeMap: Map<String, Employee>,
						  				  org: OrganizationState, presence: PresenceState,
						  				  model: KudosLeaderModel, list: ArrayList<EmployeeUIModel>)
	{
		for (item in model.items)
		{
			// Entries whose employee cannot be found in the map are skipped and left out of the
			// list.
			val employee = EmployeeHelper.getEmployee(item.employeeId, employeeMap) ?: continue
			val empUIModel = EmployeeHelper.getEmployeeUIModel(employee, org, presence)
			empUIModel.kudosCount = item.kudosCount

			// Silver is checked before gold. With gold 10 and silver 7, a count of 10 gets GOLD, 7
			// gets SILVER and 3 gets BRONZE; when both thresholds are 0, entries with 0 kudos get
			// SILVER.
			empUIModel.leaderType = when
			{
				item.kudosCount == model.silverCount -> KudosLeaderType.SILVER
				item.kudosCount == model.goldCount -> KudosLeaderType.GOLD
				else -> KudosLeaderType.BRONZE
			}

			list.add(empUIModel)
		}

		// Sorts by kudos count from highest to lowest, and breaks ties by full name in ascending
		// order.
		list.sortWith(Comparator { a, b ->
			val diff = b.kudosCount - a.kudosCount
			if (diff != 0) diff else EmployeeHelper.sortByFullNameASC(a.employee, b.employee)
		})
		// sortByDescending is a stable sort, so entries with the same count keep the name order
		// set above.
		if (list.size > 1) list.sortByDescending { a -> a.kudosCount}
	}

	fun obsKudosLeader(): Observable<KudosLeaderUIModel>?
	{
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java)
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java)
        val empStore = StoreFactory.getStore(EmployeeStore::class.java)

		// Returns null if any of the four stores is not available from StoreFactory.
		if (homeStore == null || orgStore == null || presenceStore == null || empStore == null) return null
		val obsEmployee = empStore.obsState()
		val obsOrg = orgStore.obsState()
		val obsPresence = presenceStore.obsState()
		val obsKudosLeaders = homeStore.obsState()

		// combineLatest emits nothing until each of the four streams has emitted once, and after
		// that it emits whenever any of them changes.
		return Observable.combineLatest(obsEmployee, obsOrg, obsPresence, obsKudosLeaders,
						Function4 { empState, orgState, presenceState, homeState ->

				val uiModel = KudosLeaderUIModel()
				val monthList = ArrayList<EmployeeUIModel>()
				val allTimeList = ArrayList<EmployeeUIModel>()

				addKudosLeaderItemUIModel(empState.employeeMap, orgState, presenceState, homeState.month, monthList)
				addKudosLeaderItemUIModel(empState.employeeMap, orgState, presenceState, homeState.allTime, allTimeList)

				uiModel.month = monthList
				uiModel.allTime = allTimeList

				return@Function4 uiModel
            })
	}

	// Builds only the month list or only the all-time list, chosen by isMonth, from the same four
	// sources.
	fun obsKudosLeaderByType(isMonth: Boolean): Observable<Collection<EmployeeUIModel>>?
	{
        val homeStore = StoreFactory.getStore(HomeStore::class.java)
        val orgStore = StoreFactory.getStore(OrganizationStore::class.java)
        val presenceStore = StoreFactory.getStore(PresenceStore::class.java)
        val empStore = StoreFactory.getStore(EmployeeStore::class.java)

		if (homeStore == null || orgStore == null || presenceStore == null || empStore == null) return null
		val obsEmployee = empStore.obsState()
		val obsOrg = orgStore.obsState()
		val obsPresence = presenceStore.obsState()
		val obsKudosLeaders = homeStore.obsState()

		return Observable.combineLatest(obsEmployee, obsOrg, obsPresence, obsKudosLeaders,
			Function4 { empState, orgState, presenceState, homeState ->

				val list = ArrayList<EmployeeUIModel>()
				val model = if (isMonth) homeState.month else homeState.allTime

				addKudosLeaderItemUIModel(empState.employeeMap, orgState, presenceState, model, list)

				return@Function4 list
			})
	}
}
