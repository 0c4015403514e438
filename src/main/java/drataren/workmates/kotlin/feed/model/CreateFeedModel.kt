/*
 * Snapshots a FeedItem into a flat serializable payload for creating a post. Every field is read
 * once in the constructor, so later changes to the item do not show up here.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable

import drataren.workmates.social.models.PollAnswerModel

class CreateFeedModel(item: FeedItem) : Serializable {

    var tag:String? = item.tag
    var groupId:String? = item.groupId
    var content:String? = item.content
    var checkin: CheckIn? = item.checkin
    var newHireId: String? = item.newHireId
    var feelingType: String? = item.feelingType
    var privacyType: String? = item.privacyType
    var articleDetails: ArticleDetail? = item.articleDetails
    var notifyAudience:Boolean = item.notifyAudience
    var taggedEmployees:List<String>? = item.taggedEmployees
    /**
     * Holds the enum constant's name, or null when the item has no content type.
     */
    var contentType:String? = item.contentType?.toString()
    var areCommentsEnabled: Boolean = item.areCommentsEnabled

    /**
     * This and all fields below become null when item.localCreateInfo is null.
     */
    var answers:List<PollAnswerModel>? = item.localCreateInfo?.answers
    /**
     * Media comes only from resourceIds; nothing else in this constructor fills it.
     */
    var media:List<String>? = item.localCreateInfo?.resourceIds

    var sharedPostId:String? = item.localCreateInfo?.sharedPostId
    var visibleForLocationIds: Array<String>? = item.localCreateInfo?.visibleForLocationIds
    var visibleForDivisionIds: Array<String>? = item.localCreateInfo?.visibleForDivisionIds
    var visibleForDepartmentIds: Array<String>? = item.localCreateInfo?.visibleForDepartmentIds
}
