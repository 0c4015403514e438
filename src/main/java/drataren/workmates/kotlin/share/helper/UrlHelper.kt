/*
 * Builds request URL strings for the service API. Each method starts from the shared base address,
 * adds a fixed path, and appends query parameters. Optional values are added only when they are
 * non-null or non-empty. The object holds no mutable state, so calls can come in any order.
 */
package drataren.workmates.kotlin.share.helper

import android.text.TextUtils
import drataren.android.framework.helper.CollectionHelper
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.StringHelper
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Date

/**
 * Build URL.
 */
object UrlHelper {

    /**
     * Read once, when the object is first used. A system property "api.kotlin" overrides the
     * default. Every path is appended straight after it, so the value must end with a slash.
     */
    private val API = System.getProperty("api.kotlin", "https://api.service.example/api/v6.3/")

    /**
     * The result starts with "&", so it must follow a query that already has "?". For example, (2,
     * 20) gives "&pageIndex=2&pageSize=20".
     */
    private fun buildPagingParams(pageIndex: Int, pageSize: Int): String {
        return "&pageIndex=$pageIndex&pageSize=$pageSize"
    }

    /**
     * With a null date the URL asks for "page=all" alone. Otherwise it adds updatedAfter,
     * formatted with a fractional part by DateHelper. The date is not converted to UTC here,
     * unlike the DateTimeHelper calls below.
     */
    fun skillUrl(date: Date?): String {
        val sb = java.lang.StringBuilder("${API}employee/skills?page=all")
        date?.let { sb.append("&updatedAfter=${DateHelper.toServerFormatWithFraction(it)}") }

        return sb.toString()
    }

    fun employeeUrl(date: Date?): String {
        val sb = java.lang.StringBuilder("${API}employee?page=all")
        date?.let { sb.append("&updatedAfter=${DateHelper.toServerFormatWithFraction(it)}") }

        return sb.toString()
    }

    fun permissionUrl(date: Date?): String {
        val sb = java.lang.StringBuilder("${API}employee/permissions?page=all")
        date?.let { sb.append("&updatedAfter=${DateHelper.toServerFormatWithFraction(it)}") }

        return sb.toString()
    }

    /**
     * These overloads put the page size in the "page" parameter. They append referentid only when
     * refId is non-null, and they add it without URL-encoding.
     */
    fun skillUrl(refId: String?, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}employee/skills?page=$pageSize")
        refId?.let { sb.append("&referentid=$refId") }

        return sb.toString()
    }

    fun employeeUrl(refId: String?, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}employee?page=$pageSize")
        refId?.let { sb.append("&referentid=$refId") }

        return sb.toString()
    }

    fun positionUrl(refId: String?, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}employee/position?page=$pageSize")
        refId?.let { sb.append("&referentid=$refId") }

        return sb.toString()
    }

    fun permissionUrl(refId: String?, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}employee/permissions?page=$pageSize")
        refId?.let { sb.append("&referentid=$refId") }

        return sb.toString()
    }

    /**
     * The order is authorId, then optional order, referentid and twitterReferentId, then page. For
     * example, isNewer=false, anchorId "a1", no tweet id and size 20 give
     * "employee-post?authorId=ID&order=older&referentid=a1&page=20". Newer requests carry no order
     * parameter.
     */
    fun employeeFeedUrl(
        id: String, anchorId: String?, tweetRefId: String?, pageSize: Int, isNewer: Boolean
    ): String {
        val sb = StringBuilder("${API}employee-post?authorId=$id")
        if (!isNewer) {
            sb.append("&order=older")
        }
        anchorId?.let {
            sb.append("&referentid=$it")
        }
        tweetRefId?.let {
            sb.append("&twitterReferentId=$it")
        }
        sb.append("&page=$pageSize")
        return sb.toString()
    }

    /**
     * Only the search text is URL-encoded, as UTF-8. groupId and the joined types and scopes are
     * appended as they are.
     */
    @Throws(UnsupportedEncodingException::class)
    fun feedUrl(
        groupId: String?, isTop: Boolean, isCompany: Boolean, filter: FeedFilter, pageIndex: Int,
        pageSize: Int, lastSync: Date? = null, lastBirthDay: Date? = null, lastAnniversary: Date? = null
    ): String {
        val sb = StringBuilder(API).append("workmates-post")
        sb.append("?isTopMost=$isTop&isCompanyFeed=$isCompany")
        groupId?.let { sb.append("&groupId=$groupId") }

        if (!StringHelper.isEmpty(filter.search)) {
            sb.append("&search=${URLEncoder.encode(filter.search, "utf-8")}")
        }
        if (!CollectionHelper.isEmpty(filter.types)) {
            sb.append("&filterType=${TextUtils.join(",", filter.types)}")
        }
        if (!CollectionHelper.isEmpty(filter.scopes)) {
            sb.append("&filterScope=${TextUtils.join(",", filter.scopes)}")
        }
        // lastSync is converted from local time to UTC before formatting. It also switches on
        // detectChangesOnly.
        if (lastSync != null) {
            sb.append("&detectChangesOnly=true")
                    .append("&lastSync=${DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastSync))}")
        }
        // Top-most requests carry neither paging nor the bundle filter.
        if (!isTop) {
            sb.append(buildPagingParams(pageIndex, pageSize))

            // A missing date leaves an empty value after its comma. With only a birthday date the
            // parameter becomes "BirthdayPost,<utc>;WorkAnniversaryPost,".
            if (lastBirthDay != null || lastAnniversary != null) {
                val birthDay = if (lastBirthDay == null) "" else DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastBirthDay))
                val anniversary = if (lastAnniversary == null) "" else DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(lastAnniversary))
                sb.append("&bundlePostFilter=BirthdayPost,${birthDay};WorkAnniversaryPost,${anniversary}")
            }
        }

        return sb.toString()
    }

    fun walletTransDetailUrl(transId: String): String {
        return "${API}employee/me/wallet/transaction/$transId"
    }

    fun redeemTransDetailUrl(transId: String): String {
        return "${API}redeem-point/$transId"
    }

    fun redeemTransactionUrl(pageIndex: Int, pageSize: Int): String {
        return "${API}redeem-point?pageIndex=$pageIndex&pageSize=$pageSize"
    }

    /**
     * Traces: with a null date and size 20 the result ends "?page=20". With a date and isNewer it
     * ends "?page=1000&after=<utc>". With a date and not newer it ends "?page=20&before=<utc>".
     */
    fun walletTransactionUrl(isNewer: Boolean, date: Date?, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}employee/me/wallet/transaction")
                .append("?page=")

        // The elvis branch runs only when date is null, because append returns the builder and
        // never null.
        date?.let {
            sb.append(if (isNewer) 1000 else pageSize)
                    .append("&${if (isNewer) "after=" else "before="}")
                    .append(DateTimeHelper.toServerFormatWithFraction(DateTimeHelper.localToUtc(it)))
        } ?: sb.append(pageSize)

        return sb.toString()
    }

    /**
     * type is appended without URL-encoding.
     */
    fun kudosLeaderBoardUrl(type: String, pageIndex: Int, pageSize: Int): String {
        val sb = java.lang.StringBuilder("${API}kudos/leaderboard").append("?type=$type")
        sb.append(buildPagingParams(pageIndex, pageSize))
        return sb.toString()
    }

    fun customRewardUrl(): String {
        return "${API}custom-reward/active"
    }

    fun departmentUrl(): String {
        return "${API}organization/departments?page=all"
    }

    fun divisionUrl(): String {
        return "${API}organization/divisions?page=all"
    }

    fun getActiveReaction(): String {
        return "${API}reaction/builtin"
    }

    fun giftCardUrl(): String {
        return "${API}reward/catalog"
    }

    fun jobStatusUrl(): String {
        return "${API}job/statuses"
    }

    fun locationUrl(): String {
        return "${API}organization/locations?page=all"
    }

    fun positionUrl(): String {
        return "${API}organization/positions?page=all"
    }

    fun redeemRewardUrl(): String {
        return "${API}custom-reward/redeem"
    }

}
