/*
 * Loads one page of feed posts for a channel, the company feed or a search, and merges it into the
 * feed store. executeAsync builds a top request and a main request, and combineLatest pairs their
 * results. Either request is replaced by an empty DetectModel when there is nothing more to page.
 * applyAsyncChanged passes the pair to FeedState.updateState with a callback that queues another
 * MORE sync.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.Date
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.action.StateAsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.ThreadHelper
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.helper.UrlHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.SyncType

class SyncFeedAction(val type: SyncType, val filter: FeedFilter, val channelId: String? = null, val isCompany: Boolean = false) : StateAsyncAction<FeedState, Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>>() {
    override fun getStore(): StoreBase<FeedState>? {
        return StoreFactory.getStore(FeedStore::class.java)
    }

    private val pageSize = 20

    override fun executeAsync(s: FeedState?): Observable<Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>> {
        // Company syncs request with a null channel id, but the stored channelId still goes to
        // updateState and to the follow-up action.
        val id = if (isCompany) null else this.channelId
        val isSearch = filter.isSearch

        //load top
        val top = obsSyncFeed(true, isSearch, id, s)
        val main = obsSyncFeed(false, isSearch, id, s)
        // combineLatest emits only once both sources have emitted, so an error in either request
        // fails the whole sync.
        return Observable.combineLatest(top, main, BiFunction { t1, t2 -> Pair(t1, t2) })
    }

    private fun obsSyncFeed(isTop: Boolean, isSearch: Boolean, channelId: String?, s: FeedState?): Observable<DetectModel<FeedItem>> {

        //stop load more top
        if (isTop && this.type == SyncType.MORE) {
            return Observable.just(DetectModel())
        }
        val data = s?.getData(isCompany, channelId)
        //check more
        val state = if (isTop) data?.topState else data?.mainState
        val hasMore = if (isSearch) state?.hasSearchMore else state?.hasMore
        // Only an explicit false stops paging; a null hasMore, as when nothing is stored yet for
        // this feed, still sends the request.
        if (this.type == SyncType.MORE && false == hasMore) {
            return Observable.just(DetectModel())
        }
        // The lambda gives calPagingModel a count of entries flagged isLocalExist, which it uses
        // to work out the next page index and client id.
        val pair = ShareHelper.calPagingModel(type, pageSize, filter, state, {
            it?.values?.count { it.isLocalExist }
        })
        val nextPageIndex = pair.first
        val clientId = pair.second

        //calculate min, max create date
        var beforeDate: Date? = null
        var afterDate: Date? = null
        // Only a main-list MORE request is bounded by the last stored bundle's dates; top and
        // refresh requests send none.
        if (!isTop && this.type == SyncType.MORE) {
            val pair = data?.getLastBundleDate(isSearch)
            beforeDate = pair?.second
            afterDate = pair?.first
        }

        //generate url
        val url = UrlHelper.feedUrl(channelId, isTop, isCompany, filter, nextPageIndex, pageSize,
                clientId, afterDate, beforeDate)
        // The anonymous TypeToken keeps the generic DetectModel<FeedItem> type for Gson, which a
        // class literal would erase.
        return NetworkHelper.obsGet(url, object : TypeToken<DetectModel<FeedItem>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: Pair<DetectModel<FeedItem>, DetectModel<FeedItem>>?): FeedState? {
        if (updated == null || state == null) {
            return state
        }
        // The callback is not run here; it starts a fresh MORE sync for the same filter and feed
        // on a background thread whenever updateState invokes it.
        return state.updateState(isCompany, channelId, updated.first, updated.second, type, filter.code, filter.isSearch, {
            ThreadHelper.runBackground {
                SyncFeedAction(SyncType.MORE, filter, channelId, isCompany).start()
            }
        })
    }

    override fun cancelBefore(before: ActionBase<*>): Boolean {
        // A company sync cancels an earlier company sync. A channel sync cancels an earlier sync
        // if this one has no channel or the earlier one has any channel. For example, this on
        // channel A cancels an earlier sync on channel B, but not an earlier one with a null
        // channel id.
        return before is SyncFeedAction && if (this.isCompany) before.isCompany else this.channelId == null || before.channelId != null
    }
}
