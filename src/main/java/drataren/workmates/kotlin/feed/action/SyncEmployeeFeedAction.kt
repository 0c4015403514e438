/*
 * Loads one page of an employee's feed and merges it into that employee's entry in the feed store
 * state. The request reads the cached anchor and tweet ref ids from the state, so it needs the
 * state before it can run. cancelBefore returns true for any earlier SyncEmployeeFeedAction,
 * whatever its employee.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.PagingModel

class SyncEmployeeFeedAction(val employeeId: String?, val isNewer: Boolean, val isForce: Boolean = false) : StateAsyncAction<FeedState, PagingModel<FeedItem>>() {
    override fun executeAsync(state: FeedState?): Observable<PagingModel<FeedItem>>? {
        // A null employee id produces no request.
        val employeeId = this.employeeId ?: return null
        val data = state?.employeeFeedMap?.get(employeeId)
        val hasData = data != null && !data.main.isNullOrEmpty()

        // Without force, a request for newer items is skipped when cached items exist. A request
        // for older items, or one with an empty cache, goes to the network.
        if (!isForce && (hasData && isNewer))
            return null

        // Load data from network
        val url = UrlHelper.employeeFeedUrl(employeeId, data?.anchorId, data?.tweetRefId, 20, isNewer)
        return NetworkHelper.obsGet(url, object : TypeToken<PagingModel<FeedItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: PagingModel<FeedItem>?): FeedState? {
        // A missing response or employee id leaves the state unchanged.
        return if (updated == null || employeeId == null) state else state?.updateEmployeeData(employeeId, updated)
    }

    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        return before is SyncEmployeeFeedAction
    }
}
