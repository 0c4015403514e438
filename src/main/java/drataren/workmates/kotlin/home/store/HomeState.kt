/*
 * Home screen state holding the month and all-time leaderboards. Each update changes the matching
 * model in place and then returns a new HomeState object, so the store receives a different state
 * instance.
 */
package drataren.workmates.kotlin.home.store

import drataren.android.framework.database.store.IJsonState
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.home.model.KudosLeaderModel
import drataren.workmates.kotlin.share.model.DetectModel

class HomeState : IJsonState
{
    var month = KudosLeaderModel()
    var allTime = KudosLeaderModel()

	// This is a shallow copy: the new state shares the same KudosLeaderModel objects with this
	// one.
	private fun cloneState() : HomeState
	{
		val state = HomeState()
		state.allTime = allTime
		state.month = month
		return state
	}

	fun updateKudosLeaderMonth(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean): HomeState
	{
		month.updateItems(model, isRefresh)
		return cloneState()
	}

	fun updateKudosLeaderAllTime(model: DetectModel<KudosLeaderItem>, isRefresh: Boolean): HomeState
	{
		allTime.updateItems(model, isRefresh)
		return cloneState()
	}
}
