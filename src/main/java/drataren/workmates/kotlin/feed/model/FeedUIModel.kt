/*
 * Wraps a FeedItem with the employees and organization titles that a feed view needs, resolved
 * from an id-to-employee map. Callers run updateEmployee, which fills the nullable fields and
 * lists in place and reports whether every required reference was found. The four-argument
 * overload does that first, then collects bundle authors and new hires from a MapFilterData. A
 * shared post gets its own nested model, resolved the same way. Equality and hashing delegate to
 * the wrapped feed, so two models of the same item collapse into one in sets and maps.
 */
package drataren.workmates.kotlin.feed.model

import java.util.Date

import drataren.android.framework.database.store.IChanged
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedState
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.social.business.SocialItemHelper

class FeedUIModel(val feed: FeedItem, val search: String?, val isStatic: Boolean, val online: Boolean = true) : IChanged {
    var author: Employee? = null
    var newHireEmployee: Employee? = null
    var promotedEmployee: Employee? = null
    var tagEmployees = ArrayList<Employee>()
    var hireEmployees = ArrayList<Employee>()
    var bundleEmployees = ArrayList<Employee>()
    var memberIds: List<String>? = null
    var startDate: Date? = null
    var hasThankCongrats = false
    var locationName: String? = null
    var positionName: String? = null
    var allowAction = true
    var share: FeedUIModel? = null
    var emptySharePost = false
    var reactions: List<String>? = null
    var givenByEmployee: Employee? = null
    var givenToEmployees = ArrayList<Employee>()
    /**
     * Starts from the feed's own value when the model is built.
     */
    override var lastChanged = feed.lastChanged

    override fun hashCode(): Int {
        return feed.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return feed == (other as? FeedUIModel)?.feed
    }

    /**
     * Returns false once any required lookup fails: author, a mention, new hire, tagged, promoted,
     * given-by or given-to employee. After the first failure the later required lookups are
     * skipped, but reactions, the hashtag flag and the shared post are still set.
     */
    fun updateEmployee(map: Map<String, Employee>, feedState: FeedState, orgState: OrganizationState) :Boolean {
        this.reactions = feedState.reactions
        author = EmployeeHelper.getEmployee(feed.authorId, map)
        var result = author != null
        if(feed.mentions == null) {
            // Mentions parsed from the content are cached on the feed item, so later calls reuse
            // them.
            feed.mentions = FeedHelper.extractMentions(feed.content)
        }
        val mentions = feed.mentions
        for (mention in mentions.orEmpty()) {
            val employee = EmployeeHelper.getEmployee(mention.employeeId, map)
            if (employee == null) {
                result = false
                // Mentions after the first unresolved one keep no employee.
                break
            }
            mention.employee = employee
        }

        if (result && feed.newHireId != null) {
            newHireEmployee = EmployeeHelper.getEmployee(feed.newHireId, map)
            result = newHireEmployee != null
            newHireEmployee?.let {
                positionName = orgState.positions[it.positionId]?.title
                locationName = orgState.locations[it.locationId]?.title
            }
        }

        if (feed.contentType == ContentType.TextPost) {
            val tag = SocialItemHelper.getFirstLegalHashtag(feed.content)
            hasThankCongrats = StringHelper.equals(tag, "#thanks", true) || StringHelper.equals(tag, "#congrats", true) && !CollectionHelper.isEmpty(mentions)
        }

        if (result && feed.taggedEmployees != null) {
            result = feed.taggedEmployees?.let { addEmployees(map, tagEmployees, it) } ?: false
        }

        if (result && feed.promotedEmployeeId != null) {
            promotedEmployee = EmployeeHelper.getEmployee(feed.promotedEmployeeId, map)
            result = promotedEmployee != null
        }

        if (result && feed.contentType == ContentType.SpotlightPost) {
            author?.let {
                positionName = orgState.positions[it.positionId]?.title
                locationName = orgState.locations[it.locationId]?.title
            }
        }

        if (result && feed.givenByEmployeeId != null && feed.givenToEmployeeIds != null) {
            givenByEmployee = EmployeeHelper.getEmployee(feed.givenByEmployeeId, map)
            // Elvis binds tighter than &&, so this is true only when every recipient resolves and
            // the giver exists.
            result = feed.givenToEmployeeIds?.let { addEmployees(map, givenToEmployees, it) } ?: false && givenByEmployee != null
        }

        feed.sharedPost?.let { sharedPost ->
            emptySharePost = !sharedPost.isCurrentEmployeeAudience || StringHelper.isEmpty(sharedPost.id)
            if (!emptySharePost) {
                // The nested model inherits the search, static and online flags and resolves
                // against the same map and states.
                val model = FeedUIModel(sharedPost, this.search, this.isStatic, this.online)
                if (model.updateEmployee(map, feedState, orgState)) {
                    share = model
                    // Clearing the nested share keeps shares one level deep, so a share of a share
                    // is not kept.
                    model.share = null
                }
            }
        }

        return result
    }

    /**
     * Appends in id order and stops at the first unknown id, returning false; employees resolved
     * before that id stay in the list.
     */
    private fun addEmployees(map: Map<String, Employee>, result: ArrayList<Employee>, ids: List<String>): Boolean {
        ids.forEach { employeeId ->
            val emp = EmployeeHelper.getEmployee(employeeId, map) ?: return false
            result.add(emp)
        }
        return true
    }

    fun updateEmployee(map: Map<String, Employee>, orgState: OrganizationState, feedState: FeedState, data: MapFilterData<FeedItem>): Boolean {
        val result = this.updateEmployee(map, feedState, orgState)

        if (result) {
            feed.bundleIds?.forEach {
                // An id found in the search data wins over the main data. Ids found in neither, or
                // items whose author or new hire is unknown, are skipped without changing the
                // result.
                val item = data.search[it] ?: data.main[it]
                val author = EmployeeHelper.getEmployee(item?.authorId, map)
                val newHire = EmployeeHelper.getEmployee(item?.newHireId, map)
                author?.let ( bundleEmployees::add )
                newHire?.let ( hireEmployees::add )
            }
        }

        return result
    }
}
