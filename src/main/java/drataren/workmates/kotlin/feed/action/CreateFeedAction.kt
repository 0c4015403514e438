/*
 * Creates a post on the server while showing it locally as pending, and uses the item's group id
 * for both steps. Inside one Observable, blocking calls run in a fixed order: every link in the
 * content is checked, then missing pictures are uploaded, then article details are refreshed, and
 * finally the item is posted. The posted result reaches addFeed together with the temporary id it
 * carries. A failed upload errors the stream, and onError answers RETRY for every error.
 */
package drataren.workmates.kotlin.feed.action

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import drataren.android.framework.database.action.ActionType
import drataren.android.framework.database.action.AsyncAction
import drataren.android.framework.database.store.StoreBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.JsonHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.account.model.ErrorModel
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.CreateFeedModel
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.share.helper.NetworkHelper
import drataren.workmates.shared.business.WebApiUrl
import drataren.workmates.shared.utilities.UrlHelper
import drataren.workmates.social.models.item.ResourceModel

class CreateFeedAction(private val item: FeedItem) : AsyncAction<FeedState, FeedItem>() {
    override fun executeAsync(): Observable<FeedItem>? {
        // Without local create info there is nothing to send, so no Observable is returned.
        val localCreateInfo = item.localCreateInfo
                ?: return null
        return Observable.create(ObservableOnSubscribe<FeedItem> { emitter ->
            val links = UrlHelper.extractLinks(item.content)
            // A link the server reports an error for ends the request with an empty item
            var valid = true
            // Links are checked one at a time, and the first one whose response has a non-empty
            // error message stops the loop.
            if (!links.isNullOrEmpty()) {
                for (link in links) {
                    val url = WebApiUrl.getLoadArticleDetailsUrl(UrlHelper.autoPrefixScheme(link))
                    val error = NetworkHelper.get<ErrorModel>(url, ErrorModel::class.java)
                    if (error != null && !StringHelper.isEmpty(error.errorMessage)) {
                        valid = false
                        break
                    }
                }
            }
            if (!valid) {
                // A rejected link emits an empty FeedItem and completes rather than erroring, so
                // this path does not reach onError.
                emitter.onNext(FeedItem())
                emitter.onComplete()
                return@ObservableOnSubscribe
            }
            var pictures = localCreateInfo.pictures
            if (!pictures.isNullOrEmpty()) {
                // When resourceIds is missing, a new list is created and stored back on
                // localCreateInfo. This lets ids gathered here stay on the item between attempts.
                val imageIds = localCreateInfo.resourceIds ?: ArrayList<String>().also { localCreateInfo.resourceIds = it }
                // One id is appended per picture, so starting at the count of ids already held
                // skips pictures handled before. For example, with 3 pictures and 1 stored id,
                // work resumes at index 1.
                var i = imageIds.size
                val size = pictures.size
                while (i < size) {
                    val info = pictures[i]
                    // A picture that already has a resource id is reused without uploading.
                    if (!StringHelper.isEmpty(info.resourceId)) {
                        imageIds.add(info.resourceId)
                    } else {
                        var flag = false
                        val uploadResourceUrl = WebApiUrl.getUploadResourceUrl()
                        val returnData = drataren.workmates.shared.utilities.NetworkHelper.apiPostImage(uploadResourceUrl, null, info.path, info.extension, 2048, 2048)
                        if (returnData != null && returnData.isSuccess) {
                            val data = returnData.data
                            val resource = JsonHelper.deSerialize<ResourceModel>(ResourceModel::class.java, data as String)
                            if (resource != null) {
                                imageIds.add(resource.resourceId)
                                flag = true
                            }
                        }
                        // A failed upload or an unparsable response errors the stream. Ids added
                        // before that point stay in resourceIds for the retry.
                        if (!flag) {
                            emitter.onError(Throwable())
                            return@ObservableOnSubscribe
                        }
                    }
                    i++
                }
            }
            val detail = item.articleDetails
            var url: String? = null
            // Details are refetched only when the earlier parse succeeded, using the article URL
            // or else the image URL.
            if (detail != null && FeedHelper.articleParseSuccess(detail.parseResult)) {
                url = detail.articleUrl ?: detail.imageUrl
            }
            if (!StringHelper.isEmpty(url))
                item.articleDetails = NetworkHelper.get<ArticleDetail>(WebApiUrl.getLoadArticleDetailsUrl(UrlHelper.autoPrefixScheme(url)), ArticleDetail::class.java)
            val model = CreateFeedModel(item)
            // A null response from the post is turned into an empty FeedItem.
            emitter.onNext(NetworkHelper.post<FeedItem>(WebApiUrl.getCreatePostUrl(), FeedItem::class.java, JsonHelper.serialize(model))
                    ?: FeedItem())
            emitter.onComplete()
        })
    }

    override fun onError(throwable: Throwable): ActionType {
        return ActionType.RETRY
    }

    override fun applyChanged(state: FeedState?): FeedState? {
        return state?.addPendingFeed(item.groupId, item)
    }

    /**
     * A null result leaves the state unchanged.
     */
    override fun applyAsyncChanged(state: FeedState?, updated: FeedItem?): FeedState? {
        if (updated != null) {
            return state?.addFeed(updated.groupId, updated, updated.tmpId)
        }
        return state
    }

    override fun getStore(): StoreBase<FeedState>?
        = StoreFactory.getStore(FeedStore::class.java)
}
