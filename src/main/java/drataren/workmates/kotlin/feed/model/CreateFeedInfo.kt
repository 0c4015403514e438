/*
 * Serializable set of optional extras for creating a feed post: poll answers, pictures, a shared
 * post id, audience limits by location, division or department, and resource ids.
 */
package drataren.workmates.kotlin.feed.model

import java.io.Serializable
import java.util.ArrayList

import drataren.workmates.shared.model.ApiFileInfo
import drataren.workmates.social.models.PollAnswerModel

class CreateFeedInfo : Serializable {
    var answers:ArrayList<PollAnswerModel>? = null
    var pictures:ArrayList<ApiFileInfo>? = null
    var sharedPostId:String? = null
    var visibleForLocationIds: Array<String>? = null
    var visibleForDivisionIds: Array<String>? = null
    var visibleForDepartmentIds: Array<String>? = null
    var resourceIds:ArrayList<String>? = null
    /**
     * Unlike every other field, this defaults to false rather than null.
     */
    var mustApproved:Boolean = false
}
