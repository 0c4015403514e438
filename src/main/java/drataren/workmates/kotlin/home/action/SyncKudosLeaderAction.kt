/*
 * Fetches one page of the kudos leaderboard, either this month or all time, and merges it into the
 * home state. executeAsync reads the current items to decide whether to call the network at all
 * and which page to ask for, then requests JSON through NetworkHelper. applyAsyncChanged hands the
 * decoded page to HomeState, which replaces the list when syncType is LATEST and otherwise adds
 * the page to it.
 */
package drataren.workmates.kotlin.home.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.home.model.KudosLeaderItem
import drataren.workmates.kotlin.home.store.HomeState
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

class SyncKudosLeaderAction(val isMonth: Boolean, private val syncType: SyncType) 
	: StateAsyncAction<HomeState, DetectModel<KudosLeaderItem>>()
{
	override fun getStore(): StoreBase<HomeState>?
	{
		return StoreFactory.getStore(HomeStore::class.java)
	}

	override fun executeAsync(state: HomeState?): Observable<DetectModel<KudosLeaderItem>>?
	{
		val topic = if (isMonth) "ThisMonth" else "AllTime"
		val items = if (isMonth) state?.month?.items else state?.allTime?.items
		
		// A CHANGED sync that already has items skips the request by returning null.
		if (syncType == SyncType.CHANGED && items?.isEmpty() == false) return null
		
		// Computes the page index from the number of items already loaded and a page size of 20,
		// which must match the size passed to the URL below.
		val pagIndex = ShareHelper.calPagIndex(syncType, items?.size?:0, 20)				 
		val urlGet = UrlHelper.kudosLeaderBoardUrl(topic, pagIndex, 20)
		// The anonymous TypeToken subclass keeps the generic type at runtime so Gson can decode
		// the response.
		val type = object : TypeToken<DetectModel<KudosLeaderItem>>() {}.type

		return NetworkHelper.obsGet(urlGet, type)
	}

	override fun applyAsyncChanged(state: HomeState?, updated: DetectModel<KudosLeaderItem>?) : HomeState?
	{
		// Returns null when there is no result to merge.
		if (updated == null ) return null
		val isRefresh = syncType == SyncType.LATEST
		
		return if (isMonth) state?.updateKudosLeaderMonth(updated, isRefresh)
			   else state?.updateKudosLeaderAllTime(updated, isRefresh)
	}
}
