/*
 * Fetches a list of active reaction strings from the server and passes it to the feed store's
 * state through updateReaction. isValid makes the action depend on SettingHelper.hasWorkmates(),
 * and the GET is returned as an Observable.
 */
package drataren.workmates.kotlin.feed.action

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.setting.store.SettingHelper
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.kotlin.share.helper.UrlHelper

class SyncActiveReaction : AsyncAction<FeedState, ArrayList<String>>() {

    override fun isValid(): Boolean {
        return SettingHelper.hasWorkmates()
    }

    override fun executeAsync(): Observable<ArrayList<String>>? {
        // The anonymous TypeToken subclass keeps the generic ArrayList<String> type at runtime, so
        // the response can be parsed into a typed list.
        return NetworkHelper.obsGet(UrlHelper.getActiveReaction(), object : TypeToken<ArrayList<String>>() {}.type)
    }

    override fun applyAsyncChanged(state: FeedState?, updated: ArrayList<String>?): FeedState? {
        return state?.updateReaction(updated)
    }

    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)

}
