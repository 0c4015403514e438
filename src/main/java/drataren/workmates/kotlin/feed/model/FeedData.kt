/*
 * Keeps the feed's state: a top and a main MapFilterData, each with a main and a search map of
 * items by id, plus a list of pending posts and a hasMoreItems flag. Each public method changes
 * these fields and then returns cloneData(), a new FeedData that shares the same maps and list.
 * Some methods copy a map before writing to it, while updateFeed writes into the existing maps.
 * updateState rebuilds both states through FeedHelper.updateMapFilter after expanding bundle posts
 * in the incoming pages.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.Date
import drataren.android.framework.data.ImmutableList
import drataren.android.framework.function.IAction0
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SyncType

class FeedData : Serializable {
    var topState = MapFilterData<FeedItem>()
    var mainState = MapFilterData<FeedItem>()
    var pendingItems: ImmutableList<FeedItem> = ImmutableList()
    /**
     * Java serialization skips this field and does not run the initializer, so a deserialized
     * instance reads false until updateState sets it.
     */
    @Transient
    var hasMoreItems = true

    /**
     * Shallow copy: the new instance points at the same state objects and pending list. In-place
     * changes to a map are therefore seen through both instances, but the caller still gets a new
     * reference.
     */
    private fun cloneData(): FeedData {
        val newData = FeedData()
        newData.topState = topState
        newData.mainState = mainState
        newData.pendingItems = pendingItems
        newData.hasMoreItems = hasMoreItems
        return newData
    }

    /**
     * Builds a probe item that carries only tmpId and hands it to ImmutableList.delete. Returns
     * false only for a null id, whether or not anything was removed.
     */
    private fun deletePending(tmpId: String?): Boolean {
        tmpId ?: return false
        val item = FeedItem()
        item.tmpId = tmpId
        pendingItems = pendingItems.delete(item)
        return true
    }

    /**
     * Carries bundle bookkeeping over from the stored item. With no old item, bundleIds becomes
     * null, isLocalExist true and isLocalBundle false.
     */
    private fun updateBundle(feed: FeedItem?, oldFeed: FeedItem?) {
        feed?.bundleIds = oldFeed?.bundleIds
        feed?.isLocalExist = oldFeed?.isLocalExist ?: true
        feed?.isLocalBundle = oldFeed?.isLocalBundle ?: false
    }

    /**
     * Returns the sharedPost of the first value whose shared post has this id, in HashMap
     * iteration order, or null.
     */
    private fun getSharePost(map: HashMap<String, FeedItem>, id: String?): FeedItem? {
        return map.entries.firstOrNull { it.value.sharedPost != null && it.value.sharedPost!!.id == id }?.value?.sharedPost
    }

    // Expands related bundle posts into the list; true when every original item belongs to a bundle
    private fun updateBundles(list: List<FeedItem>?, map: HashMap<String, FeedItem>): Boolean {
        // Only an ArrayList is expanded, because bundle posts are appended to it in place. Other
        // lists return false untouched.
        if (list.isNullOrEmpty() || list !is ArrayList) {
            return false
        }
        val size = list.size
        var counter = 0
        val list2 = ArrayList<FeedItem>()
        // Indexes the incoming batch by id. If ids repeat, the last item wins.
        val currentList = list.associate { Pair(it.id, it) }
        list.forEach { main ->
            val id = main.id ?: return@forEach

            val bundlePosts = main.relatedBundlePosts
            if (!bundlePosts.isNullOrEmpty()) {
                val bundleIds = ArrayList<String>()
                bundlePosts.forEach { bundle ->
                    val bId = bundle.id ?: return@forEach

                    val current = currentList[bId]
                    // A bundle post already in this batch is only flagged. Others are queued for
                    // appending, and isLocalExist comes from the stored map, or false if unknown.
                    if (current != null) {
                        current.isLocalBundle = true
                    } else {
                        list2.add(bundle)
                        bundle.isLocalBundle = true
                        bundle.isLocalExist = map[bId]?.isLocalExist ?: false
                    }
                    bundleIds.add(bId)
                }

                // The owner goes first unless the bundle already lists it. For example, owner "a"
                // with bundles b and c gives [a, b, c].
                if (!bundleIds.contains(id)) {
                    bundleIds.add(0, id)
                }

                counter++
                main.bundleIds = bundleIds
                // Cleared so that a second pass over the same item does not expand its bundles
                // again.
                main.relatedBundlePosts = null
            } else {
                val existItem = map[id]
                if (existItem != null) {
                    counter++
                    main.isLocalBundle = existItem.isLocalBundle
                }
            }
        }

        // Appended after the loop so the list is not modified while it is being iterated. size was
        // taken earlier, so appended posts never count.
        list.addAll(list2)

        // For example, 3 items where 2 carry bundles and 1 is already stored gives 3 == 3, so
        // true. An item with a null id never counts.
        return counter == size
    }

    private fun updateFeed(map: HashMap<String, FeedItem>, feed: FeedItem?, id: String): Boolean {
        if (map.containsKey(id)) {
            updateBundle(feed, map[id])
            // Only ids already present are replaced, and the map is written in place. The caller
            // must pass a non-null feed.
            map[id] = feed!!
            return true
        }

        return false
    }

    /**
     * Copy-on-write: returns the same map when the id is absent, otherwise a copy with
     * FeedHelper.deleteItem applied.
     */
    private fun deleteItem(id: String, map: HashMap<String, FeedItem>): HashMap<String, FeedItem> {
        val deleteItem = map[id] ?: return map
        val newMap = HashMap(map)
        FeedHelper.deleteItem(deleteItem, newMap)
        return newMap
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public function
    ///////////////////////////////////////////////////////////////////////////
    fun deleteItem(id: String?): FeedData {
        id ?: return this

        this.topState.main = deleteItem(id, this.topState.main)
        this.mainState.main = deleteItem(id, this.mainState.main)
        this.topState.search = deleteItem(id, this.topState.search)
        this.mainState.search = deleteItem(id, this.mainState.search)

        return cloneData()
    }

    /**
     * Lookup order is main search, main, top main, top search, then shared posts in the main
     * state's maps only.
     */
    fun getFeedById(id: String?): FeedItem? {
        return this.mainState.search[id]
                ?: this.mainState.main[id]
                ?: this.topState.main[id]
                ?: this.topState.search[id]
                ?: getSharePost(this.mainState.search, id)
                ?: getSharePost(this.mainState.main, id)
    }

    /**
     * Replaces the item in every map that already holds its id and never adds it elsewhere. A
     * clone is returned even when no map matched.
     */
    fun updateFeed(feed: FeedItem?): FeedData {
        val id = feed?.id ?: return this

        this.updateFeed(this.topState.main, feed, id)
        this.updateFeed(this.topState.search, feed, id)
        this.updateFeed(this.mainState.main, feed, id)
        this.updateFeed(this.mainState.search, feed, id)

        return cloneData()
    }

    fun addPendingFeed(feed: FeedItem?): FeedData {
        feed ?: return this

        this.pendingItems = this.pendingItems.update(feed)

        return cloneData()
    }

    fun deletePendingItem(tmpId: String?): FeedData {
        tmpId ?: return this

        this.deletePending(tmpId)

        return cloneData()
    }

    fun updatePoll(id: String?, answerId: String?): FeedData {
        var success = false
        // pollUpdated is computed first, and both updateSharePost calls always run. When nothing
        // reports a change, the same instance is returned.
        val feed = getFeedById(id)
        val pollUpdated = FeedHelper.updatePollAnswer(feed, answerId)
        if (FeedHelper.updateSharePost(this.mainState.main, id, answerId) || pollUpdated) {
            success = true
        }

        if (FeedHelper.updateSharePost(this.mainState.search, id, answerId)) {
            success = true
        }

        return if (success) cloneData() else this
    }

    /**
     * Scans only the main state. For each type, the first matching post seeds the date and later
     * posts replace it when DateHelper.compare(kept, item) is positive. Each side stays null if no
     * such post exists.
     */
    fun getLastBundleDate(isSearching: Boolean): Pair<Date?, Date?> {
        var birthdayDate: Date? = null
        var workAnniversaryDate: Date? = null
        (if (isSearching) mainState.search else mainState.main)
                .values.forEach { item ->
                    if (item.contentType == ContentType.BirthdayPost &&
                            (birthdayDate == null || DateHelper.compare(birthdayDate, item.createdOn) > 0)) {
                        birthdayDate = item.createdOn
                    }

                    if (item.contentType == ContentType.WorkAnniversaryPost &&
                            (workAnniversaryDate == null || DateHelper.compare(workAnniversaryDate, item.createdOn) > 0)) {
                        workAnniversaryDate = item.createdOn;
                    }
                }

        return Pair(birthdayDate, workAnniversaryDate)
    }

    fun addFeed(feed: FeedItem?, tmpId: String? = null): FeedData {
        val id = feed?.id ?: return this

        // Copies the main map before inserting, so earlier holders of the old map are unaffected.
        // The top state and search maps stay unchanged.
        val newMain = HashMap(this.mainState.main)
        newMain[id] = feed
        this.mainState.main = newMain

        this.deletePending(tmpId)

        return cloneData()
    }

    //handle sync bundles
    fun updateState(top: DetectModel<FeedItem>,
                    feed: DetectModel<FeedItem>,
                    type: SyncType, code: Long,
                    isSearch: Boolean, action: IAction0): FeedData {
        // FeedFilterData replaces the main state so it can also carry the birthday and anniversary
        // dates.
        val newMainState = FeedFilterData()
        val newTopState = MapFilterData<FeedItem>()

        var newType = type
        // A CHANGED sync with no lastDate has no baseline, so it is handled as a full LATEST load.
        if (newType == SyncType.CHANGED && this.mainState.lastDate == null) {
            newType = SyncType.LATEST
        }

        // For LATEST the stored items are ignored, so no incoming item counts as already known.
        val currentList = if (newType == SyncType.LATEST) HashMap<String, FeedItem>()
        else if (isSearch) mainState.search else mainState.main
        // Only the result for feed.items is kept. The added and updated lists are expanded for
        // their side effects before the maps are merged.
        val hasNewBundle = this.updateBundles(feed.items, currentList)

        this.updateBundles(feed.changes?.added, currentList)
        this.updateBundles(feed.changes?.updated, currentList)

        FeedHelper.updateMapFilter(newTopState, this.topState, top, newType, code, isSearch)
        FeedHelper.updateMapFilter(newMainState, this.mainState, feed, newType, code, isSearch)

        this.topState = newTopState
        this.mainState = newMainState
        this.hasMoreItems = if (isSearch) newMainState.hasSearchMore else newMainState.hasMore

        // action runs only when every item of the page was bundle-related or already stored and
        // the matching hasMore flag is set.
        if (hasNewBundle && this.hasMoreItems) {
            action.call()
        }

        return cloneData()
    }
}
