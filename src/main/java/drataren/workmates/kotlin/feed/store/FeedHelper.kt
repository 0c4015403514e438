/*
 * Builds the feed screen's styled text, converts API social items into FeedItem models, merges
 * sync results into the id-keyed maps held by MapFilterData, and turns store state into sorted
 * FeedUIModel lists. The text builders produce the post body, names, feelings and statuses with
 * clickable or styled spans. The obs* methods combine the feed, employee, organization and setting
 * stores with the caller's streams, filter the maps through filterFeedModel and order the result
 * with sortFeedModels. getViewType packs a post's content kind and feature flags into one view
 * type, and getViewHolder unpacks it through getRealViewType, so both must use the same flag
 * values. The object has no fields, so nothing is kept between calls.
 */
package drataren.workmates.kotlin.feed.store

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import java.util.Date
import java.util.regex.Pattern
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.group.model.constants.GroupType
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeState
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.model.ArticleDetail
import drataren.workmates.kotlin.feed.model.ArticleType
import drataren.workmates.kotlin.feed.model.CheckIn
import drataren.workmates.kotlin.feed.model.ContentType
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.KudosBadge
import drataren.workmates.kotlin.feed.model.LeaveType
import drataren.workmates.kotlin.feed.model.MentionModel
import drataren.workmates.kotlin.feed.model.PollAnswer
import drataren.workmates.kotlin.feed.model.PollDetail
import drataren.workmates.kotlin.feed.ui.holder.AnniversaryViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnounceHireViewHolder
import drataren.workmates.kotlin.feed.ui.holder.AnnouncementViewHolder
import drataren.workmates.kotlin.feed.ui.holder.BirthdayViewHolder
import drataren.workmates.kotlin.feed.ui.holder.CompanyEventViewHolder
import drataren.workmates.kotlin.feed.ui.holder.ExtraFeedHolder
import drataren.workmates.kotlin.feed.ui.holder.KudosViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LeaveStatusHolder
import drataren.workmates.kotlin.feed.ui.holder.PageViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PollViewHolder
import drataren.workmates.kotlin.feed.ui.holder.PromotionViewHolder
import drataren.workmates.kotlin.feed.ui.holder.SpotlightViewHolder
import drataren.workmates.kotlin.feed.ui.holder.StatusViewHolder
import drataren.workmates.kotlin.feed.ui.holder.TextViewHolder
import drataren.workmates.kotlin.organization.store.OrganizationState
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingState
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.ChangeModel
import drataren.workmates.kotlin.share.model.DetectModel
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.model.MapFilterData
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.share.span.TextClickableSpan
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.models.ArticleDetails
import drataren.workmates.social.models.PollAnswerItem
import drataren.workmates.social.models.api.ApiSocialItem
import drataren.workmates.social.models.constants.AnimationType
import drataren.workmates.social.models.constants.FilterPostType
import drataren.workmates.social.models.constants.LeaveStatusType
import drataren.workmates.social.models.constants.PeoplePostType

object FeedHelper {
    /**
     * Returns null for a null date. Dates in the current year use a pattern without the year
     * (weekday plus month/day); any other date shows the full month/day/year.
     */
    fun getDateFormat(date: Date?): String? {
        date ?: return null
        val isThisYear = DateTimeHelper.isInCurrentYear(date)
        val dateFormat = if (isThisYear) "EEE MM/dd" else "MM/dd/yyyy"
        return DateTimeHelper.format(date, dateFormat)
    }

    /**
     * Makes the whole text one bold clickable span in the primary text color that calls
     * otherAction with the clicked view. A null text returns null rather than an empty string, so
     * callers can tell that nothing was built.
     */
    fun otherText(context: Context, text: String?, otherAction: IAction1<in View>): CharSequence? {
        text ?: return null

        val spanBuilder = SpannableStringBuilder()
        val statusColor = ContextCompat.getColor(context, R.color.text_primary_color)
        spanBuilder.append(text)
        val action = TextClickableSpan(statusColor, Typeface.DEFAULT_BOLD, otherAction)
        spanBuilder.setSpan(
            action,
            0,
            spanBuilder.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        return spanBuilder
    }

    /**
     * Fills the placeholders of the localized template through LocalizeHelper: the status string,
     * a clickable name from employeeText and the date from getDateFormat. A null status or date
     * becomes an empty string, and a null template returns an empty string. Each lambda ignores
     * its argument, so every occurrence of a placeholder kind gets the same value.
     */
    fun statusText(
        context: Context,
        text: String?,
        employee: Employee?,
        date: Date?,
        status: String?,
        action: IAction1<in Employee>
    ): CharSequence {
        text ?: return ""

        val localizeFunc = LocalizeFunc()
        val spanBuilder = SpannableStringBuilder()
        localizeFunc.status = IFunction1 { _ -> status ?: "" }
        localizeFunc.name = IFunction1 { _ -> employeeText(context, employee, action) }
        localizeFunc.date = IFunction1 { _ -> getDateFormat(date) ?: "" }
        LocalizeHelper.localize(text, spanBuilder, localizeFunc)

        return spanBuilder
    }

    /**
     * Builds the rendered post body in four passes over one builder. Mention markup is replaced by
     * clickable names, URLs are made clickable, hashtags are bolded, and finally ShareHelper
     * highlights the search matches. Order matters: mention replacement changes the text length,
     * so the URL and hashtag passes re-read the builder's string after it and find their offsets
     * in the final text.
     */
    fun buildContentSpan(
        context: Context,
        mentions: List<MentionModel>?,
        text: String?,
        search: String?,
        color: Int,
        action: IAction1<in Employee>
    ): CharSequence {
        val spanBuilder = SpannableStringBuilder()
        // Null or empty text returns the empty builder, and none of the passes run.
        if (StringHelper.isEmpty(text)) return spanBuilder

        val primaryColor = ContextCompat.getColor(context, R.color.colorPrimary)
        spanBuilder.append(text)

        // Mentions.
        mentions?.reversed()?.forEach {
            // Mentions are applied from last to first. Replacing a markup range such as
            // "@[Ann](42)" with the shorter name then leaves the start and end offsets of earlier
            // mentions valid. This relies on the list being in text order, which is how
            // extractMentions builds it. A null employee yields an empty replacement, so that
            // markup simply disappears.
            val request = employeeText(
                context,
                it.employee,
                action,
                primaryColor
            )
            spanBuilder.replace(it.start, it.end, request)
        }

        // Urls.
        var searchText = spanBuilder.toString()
        // Each match is located with indexOf, starting from the end of the previous match.
        // Repeated identical URLs therefore map to successive positions rather than all to the
        // first occurrence.
        val pattern = urlPattern()
        var matchedCount = 0
        val matcher = pattern.matcher(searchText)
        while (matcher.find()) {
            val url = matcher.group()
            // Only the link that is opened drops one trailing slash. A match ending in "/" opens
            // without it, while the span still covers the full matched text.
            val urlFormat = url.replace(Regex("/$"), "")
            val start = searchText.indexOf(url, matchedCount)
            // The span captures context and, when clicked, starts an ACTION_VIEW intent for the
            // parsed link.
            val spanAction = TextClickableSpan(primaryColor, Typeface.DEFAULT, IAction1<View> {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlFormat)))
            })
            spanBuilder.setSpan(spanAction, start, start + url.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Moves the search start past this match, so the next indexOf cannot land on the same
            // text.
            matchedCount = start + url.length
        }

        // Hash tags.
        searchText = spanBuilder.toString()
        // A hashtag is '#' followed by one or more word characters. It is bolded only, not made
        // clickable. A '#fragment' inside a matched URL also gets the bold style on top of its
        // link span.
        val tagMatcher = hashTagPattern().matcher(searchText)
        while (tagMatcher.find()) {
            val spanAction = StyleSpan(Typeface.BOLD)
            spanBuilder.setSpan(
                spanAction,
                tagMatcher.start(),
                tagMatcher.end(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // Search highlighting is skipped when nothing is left, for example when the whole body was
        // a mention of a missing employee.
        if (spanBuilder.isNotEmpty())
            ShareHelper.buildSearchSpan(spanBuilder, search, color)

        return spanBuilder
    }

    /**
     * Returns an empty builder for a null employee or an empty fullName, so a missing person
     * leaves no text behind. Inactive employees always get the secondary text color and regular
     * weight, which overrides any textColor passed in. Active employees get textColor, or the
     * primary text color when it is null, in bold.
     */
    fun employeeText(
        context: Context,
        employee: Employee?,
        action: IAction1<in Employee>?,
        textColor: Int? = null
    ): SpannableStringBuilder {
        val spanBuilder = SpannableStringBuilder()
        employee ?: return spanBuilder

        val fontBold = if (employee.isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        var color = textColor
            ?: ShareHelper.getColor(context, R.color.text_primary_color)

        if (!employee.isActive) {
            color = ShareHelper.getColor(context, R.color.text_second_color)
        }

        if (!StringHelper.isEmpty(employee.fullName)) {
            spanBuilder.append(employee.fullName)
            // The click passes the employee, not the view, to action. A null action leaves the
            // span styled but doing nothing.
            val span = TextClickableSpan(color, fontBold, IAction1<View> { action?.call(employee) })
            spanBuilder.setSpan(
                span,
                0,
                employee.fullName!!.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        return spanBuilder
    }

    /**
     * Looks the feeling up in the feeling_images string array. Each entry is split on '|' into a
     * feeling name and a drawable name, names are compared case-insensitively, and the first match
     * wins. An empty name, no match or no drawable returns an empty builder, so no text appears
     * either.
     */
    fun buildFeelingSpan(context: Context, name: String?): CharSequence {
        val builder = SpannableStringBuilder()
        if (StringHelper.isEmpty(name)) return builder

        val list = context.resources.getStringArray(R.array.feeling_images)
        var imgInfo: String? = null
        for (item: String in list) {
            val components = item.split("|")
            if (components.size >= 2 && components[0].equals(name, ignoreCase = true)) {
                imgInfo = "drawable/${components[1]}"
                break
            }
        }

        // The drawable is found by its resource name at runtime through getIdentifier with a
        // "drawable/<name>" string, not through R, so the array entries and the drawable file
        // names must agree.
        val drawable = imgInfo?.let {
            ContextCompat.getDrawable(
                context, context.resources.getIdentifier(it, null, context.packageName)
            )
        }
        drawable?.apply {
            val startIndex = builder.length

            val w = UIHelper.convertDpToPx(context.resources, 16)
            val h = UIHelper.convertDpToPx(context.resources, 16)
            // Three placeholder characters carry the ImageSpan, which draws the 16dp square icon
            // in their place on the baseline. A space and the lowercased feeling name follow it.
            builder.append("img")
            drawable.setBounds(0, 0, w, h)
            builder.setSpan(
                ImageSpan(drawable, ImageSpan.ALIGN_BASELINE),
                startIndex,
                builder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(" ").append(StringHelper.toLowerCase(name))
        }

        return builder
    }

    /**
     * Only texts longer than 250 characters are changed. The view's text is cut to its first 250
     * characters, and "... " plus readMore is appended. Only the readMore part is clickable,
     * because the span starts at offset 4, after the dots and the space. For example, a
     * 400-character post becomes its first 250 characters followed by the link, and the view's
     * text is replaced in place.
     */
    fun ellipsizeText(txt: TextView, readMore: String, action: IAction1<in View>) {
        if (txt.text.length <= 250) return

        val text = txt.text
        val spanBuilder = SpannableStringBuilder(text)
        val moreSpan = SpannableString("... " + readMore)
        val color = ContextCompat.getColor(txt.context, R.color.colorPrimary)
        moreSpan.setSpan(
            TextClickableSpan(color, Typeface.DEFAULT_BOLD, action),
            4,
            moreSpan.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spanBuilder.replace(250, spanBuilder.length, "")
        spanBuilder.append(moreSpan)

        txt.text = spanBuilder
    }

    /**
     * Chooses a template with getFeedSubResId and fills it through LocalizeHelper. The name slot
     * gets the first tagged employee and the number slot the count of the rest, so three tags show
     * the first name plus "2". The feeling slot gets the icon and text from buildFeelingSpan, the
     * location slot the check-in text, and the other slot echoes the text it is given.
     */
    fun formatFeedText(
        context: Context,
        feeling: String?,
        checkIn: String?,
        tagEmployees: List<Employee>
    ): CharSequence? {
        val hasFeeling = feeling != null
        val hasCheckIn = checkIn != null
        val hasTag = tagEmployees.isNotEmpty()

        // This early return also keeps getFeedSubResId's 0 result for the all-false case from ever
        // reaching getString.
        if (!hasFeeling && !hasTag && !hasCheckIn) return null

        val localize = LocalizeFunc()
        val tagCount = tagEmployees.size
        val builder = SpannableStringBuilder()
        localize.name = IFunction1 { _ -> if (tagCount > 0) tagEmployees[0].fullName ?: "" else "" }
        localize.other = IFunction1 { other -> other.text ?: "" }
        localize.feeling = IFunction1 { _ -> buildFeelingSpan(context, feeling) }
        localize.location = IFunction1 { _ -> checkIn ?: "" }
        localize.numberFormat = IFunction1 { _ -> (tagCount - 1).toString() }

        val subResId = getFeedSubResId(hasFeeling, hasCheckIn, hasTag, tagCount)

        val subString = context.getString(subResId)
        LocalizeHelper.localize(subString, builder, localize)
        return builder
    }

    /**
     * Returns a new map copied from source, with each item put by its id. A later item replaces an
     * earlier one with the same id, and items with a null id are skipped. The source map itself is
     * never modified.
     */
    private fun updateSource(
        source: HashMap<String, FeedItem>,
        list: Collection<FeedItem>
    ): HashMap<String, FeedItem> {
        val newList = HashMap(source)
        list.forEach {
            val id = it.id
            id ?: return@forEach
            newList[id] = it
        }
        return newList
    }

    /**
     * Applies a sync change set to a copy of source. Added and updated items are put by id,
     * skipping null ids, and then deleted ids are removed through deleteItem so that bundle links
     * are repaired. A null change set returns source itself, not a copy. Deletions run last, so an
     * id that is both updated and deleted ends up removed.
     */
    private fun updateDetect(
        source: HashMap<String, FeedItem>,
        changes: ChangeModel<FeedItem>?
    ): HashMap<String, FeedItem> {
        changes ?: return source
        val newList = HashMap(source)
        if (!CollectionHelper.isEmpty(changes.added)) {
            changes.added?.forEach {
                val id = it.id
                id ?: return@forEach
                newList[id] = it
            }
        }
        if (!CollectionHelper.isEmpty(changes.updated)) {
            changes.updated?.forEach {
                val id = it.id
                id ?: return@forEach
                newList[id] = it
            }
        }
        if (!CollectionHelper.isEmpty(changes.deleted)) {
            changes.deleted?.forEach {
                val deleted = newList[it]
                deleted ?: return@forEach
                deleteItem(deleted, newList)
            }
        }
        return newList
    }

    /**
     * Removes item from map and repairs bundle membership. If the item has bundleIds, its own id
     * is dropped from that list, and the first remaining id becomes the entry that now represents
     * the bundle. That entry stops being a local bundle, gets a fresh lastChanged, and keeps the
     * list only if more than one id remains. Otherwise every entry whose bundleIds contains the
     * item loses that id, and an entry left listing only itself has its list cleared.
     */
    fun deleteItem(item: FeedItem, map: HashMap<String, FeedItem>) {
        val bundleIds = item.bundleIds
        if (bundleIds != null) {
            // The list is edited in place through the cast, so bundleIds must be a mutable
            // collection at runtime. The same list object is then handed on to the new owner.
            if (bundleIds.contains(item.id)) (bundleIds as MutableCollection<String?>).remove(item.id)
            val ownerId: String? = bundleIds.firstOrNull()
            map[ownerId]?.apply {
                this.isLocalBundle = false
                this.lastChanged = Date().time
                // Example: deleting A with bundleIds [A, B, C] leaves [B, C], and B becomes the
                // owner holding [B, C]. With [A, B], B is left alone, so its list becomes null.
                this.bundleIds = if (bundleIds.count() > 1) bundleIds else null
            }
        } else {
            for ((_, value) in map) {
                val ids = value.bundleIds
                if (ids != null && ids.contains(item.id)) {
                    (ids as MutableCollection<String?>).remove(item.id)
                    if (ids.count() == 1 && ids.contains(value.id)) {
                        value.bundleIds = null
                    }
                    value.lastChanged = Date().time
                }
            }
        }
        // The map entry is removed only after the bundle updates. If the item's id was its only
        // bundle id, there is no owner to update, and only this removal takes effect.
        map.remove(item.id)
    }

    /**
     * Treats the poll as single-choice. The answer whose id equals answerId gains one vote and is
     * marked as the user's, and any other answer the user had voted for loses one. Example: A has
     * 5 votes including the user's and B has 3; choosing B leaves A with 4 and B with 4. Choosing
     * the answer already voted for changes no counts but still updates lastChanged. Returns false
     * only when the feed, its poll or its answers are null.
     */
    fun updatePollAnswer(feed: FeedItem?, answerId: String?): Boolean {
        val answers = feed?.pollDetails?.answers
        answers ?: return false
        answers.forEach {
            val selected = StringHelper.equals(answerId, it.id)
            if (selected && !it.isLoggedInUserVoted) {
                it.numberOfVotes += 1
                it.isLoggedInUserVoted = true
            } else if (!selected && it.isLoggedInUserVoted) {
                it.numberOfVotes -= 1
                it.isLoggedInUserVoted = false
            }
        }

        feed?.lastChanged = Date().time
        return true
    }

    /**
     * Applies the same vote change to every post in map whose sharedPost has the given id.
     * createFeedItem gives each sharing post its own sharedPost object, so each copy must be
     * updated. Returns true when at least one post changed. Entries are matched only through
     * sharedPost, so the post with that id itself is not updated here.
     */
    fun updateSharePost(
        map: HashMap<String, FeedItem>,
        id: String?,
        answerId: String?
    ): Boolean {
        var changed = false
        for ((_, value) in map) {
            if (value.sharedPost != null && value.sharedPost!!.id == id) {
                FeedHelper.updatePollAnswer(value.sharedPost, answerId)
                value.lastChanged = Date().time
                changed = true
            }
        }

        return changed
    }

    /**
     * Merges one sync result into newData, keeping main-feed and search results apart. A normal
     * load rebuilds the main map from empty on reset or LATEST and merges into it otherwise; the
     * search map and its paging fields are cleared. A search load rebuilds the search map on
     * reset, on LATEST, or when code differs from the stored code, and carries the main map over
     * unchanged. In both branches itemsLeft sets the more-flag except on CHANGED syncs, and
     * lastUpdatedOn sets the date except on MORE syncs.
     */
    fun updateMapFilter(
        newData: MapFilterData<FeedItem>,
        data: MapFilterData<FeedItem>,
        detect: DetectModel<FeedItem>,
        type: SyncType,
        code: Long,
        isSearch: Boolean
    ) {
        var oldList = data.main
        var oldSearchList = data.search
        var lastDate = data.lastDate
        var hasMore = data.hasMore

        var lastSearchDate = data.lastSearchDate
        var hasSearchMore = data.hasSearchMore

        var newList: HashMap<String, FeedItem>
        var newSearchList: HashMap<String, FeedItem>

        if (!isSearch) {
            if (detect.shouldReset || type == SyncType.LATEST) {
                oldList = hashMapOf()
            }
            newList = updateSource(oldList, detect.items)
            if (type != SyncType.CHANGED) hasMore = detect.itemsLeft
            if (type != SyncType.MORE) lastDate = detect.lastUpdatedOn

            // The change set is applied after the new items, so a deletion in the same result
            // removes an item that was just added.
            newList = updateDetect(newList, detect.changes)
            newSearchList = hashMapOf()
            lastSearchDate = null
            hasSearchMore = false
        } else {
            // A different code means a different search, so the old search results are dropped
            // instead of merged with the new ones.
            newSearchList =
                if (detect.shouldReset || type == SyncType.LATEST || code != data.code) {
                    updateSource(hashMapOf(), detect.items)
                } else updateSource(oldSearchList, detect.items)
            if (type != SyncType.CHANGED) hasSearchMore = detect.itemsLeft
            if (type != SyncType.MORE) lastSearchDate = detect.lastUpdatedOn

            newSearchList = updateDetect(newSearchList, detect.changes)
            newList = oldList
        }

        newData.run {
            this.lastSearchDate = lastSearchDate
            this.hasSearchMore = hasSearchMore

            this.lastDate = lastDate
            this.hasMore = hasMore

            this.search = newSearchList
            this.main = newList
            // code is always overwritten with the latest value, which the next search load and
            // extractFeedModels compare against.
            this.code = code
        }
    }

    fun hasMedia(feed: FeedItem?): Boolean {
        return !CollectionHelper.isEmpty(feed?.media)
    }

    /**
     * True for any article that is not a Giphy, including one whose type mapped to null.
     * hasGifArticle covers exactly the Giphy case, so the two never both hold; getViewType relies
     * on this when it adds the 200 and 400 flags.
     */
    fun hasArticle(feed: FeedItem?): Boolean {
        val type = feed?.articleDetails ?: return false
        return type.type != ArticleType.Giphy
    }

    /**
     * Comments require a post that is not pending, comments enabled on the post, and a canCreate
     * permission that is explicitly true. A missing permission object denies.
     */
    fun allowComment(feed: FeedItem): Boolean {
        return !feed.isPending && feed.areCommentsEnabled && feed.commentPermissions?.canCreate == true
    }

    /**
     * Maps a reaction type name to its label and icon. Both null (no reaction chosen) and any
     * unrecognized name fall back to Like.
     */
    fun getReactInfo(context: Context, reactType: String?): Pair<String, Int> {
        return when (reactType) {
            null -> Pair(
                context.getString(R.string.Like),
                R.drawable.ic_like
            )
            "GoodIdea" -> Pair(
                context.getString(R.string.Good_Idea),
                R.drawable.ic_good_idea
            )
            "HighFive" -> Pair(
                context.getString(R.string.High_Five),
                R.drawable.ic_high_five
            )
            "Congrats" -> Pair(
                context.getString(R.string.Congrats),
                R.drawable.ic_congrats
            )
            "WellDone" -> Pair(
                context.getString(R.string.Well_Done),
                R.drawable.ic_well_done
            )
            "Sad" -> Pair(
                context.getString(R.string.Sad),
                R.drawable.ic_sad
            )
            "Wow" -> Pair(
                context.getString(R.string.Wow),
                R.drawable.ic_wow
            )
            "Yay" -> Pair(
                context.getString(R.string.Yay),
                R.drawable.ic_yay
            )
            "Cool" -> Pair(
                context.getString(R.string.Cool),
                R.drawable.reaction_cool
            )
            "Love" -> Pair(
                context.getString(R.string.Love),
                R.drawable.ic_love
            )
            "Angry" -> Pair(
                context.getString(R.string.Angry),
                R.drawable.ic_angry
            )
            "Bravo" -> Pair(
                context.getString(R.string.Bravo),
                R.drawable.ic_bravo
            )
            "Happy" -> Pair(
                context.getString(R.string.Happy),
                R.drawable.ic_happy
            )
            "Excited" -> Pair(
                context.getString(R.string.Excited),
                R.drawable.ic_excited
            )
            "Inspired" -> Pair(
                context.getString(R.string.Inspired),
                R.drawable.ic_inspired
            )
            "GoTeam" -> Pair(
                context.getString(R.string.Go_Team),
                R.drawable.ic_go_team
            )
            else -> Pair(
                context.getString(R.string.Like),
                R.drawable.ic_like
            )
        }
    }

    fun hasBundle(model: FeedUIModel?): Boolean {
        return !CollectionHelper.isEmpty(model?.bundleEmployees)
    }

    fun hasAttachment(feed: FeedItem?): Boolean {
        return !CollectionHelper.isEmpty(feed?.attachments)
    }

    fun hasGifArticle(feed: FeedItem?): Boolean {
        val type = feed?.articleDetails?.type
        return type == ArticleType.Giphy
    }

    /**
     * createFeedItem stores parseResult with toString(), so this compares that text with
     * "ParseSuccess".
     */
    fun articleParseSuccess(value: String?): Boolean {
        return StringHelper.equals(value, "ParseSuccess")
    }

    /**
     * Copies an API item into a new FeedItem and translates the API's status, content type,
     * animation and article type constants into the feed model's own enums. Unknown values fall
     * back differently: an unknown status becomes Available, an unknown content type becomes
     * TextPost, and an unknown animation or article type becomes null. A null status or content
     * type stays null. A null item returns null, which also ends the recursion for sharedPost.
     */
    fun createFeedItem(item: ApiSocialItem?): FeedItem? {
        if (item == null) return null

        return FeedItem().apply {
            id = item.id
            tag = item.tag
            title = item.title
            groupId = item.groupId
            content = item.content
            authorId = item.authorId
            newHireId = item.newHireId
            signature = item.signature
            feelingType = item.feelingType
            privacyType = item.privacyType
            coverImageId = item.coverImageId
            isPostEdited = item.isPostEdited
            givenByEmployeeId = item.givenByEmployeeId
            givenToEmployeeIds = item.givenToEmployeeIds
            isCompanyAnnouncement = item.isCompanyAnnouncement
            timeOffAvailabilityStatus = item.timeOffAvailabilityStatus
            coverResourceCropParametersCsv = item.coverResourceCropParametersCsv
            when (item.status) {
                null -> {
                    status = null
                }
                LeaveStatusType.Remote -> {
                    status = LeaveType.Remote
                }
                LeaveStatusType.Sick -> {
                    status = LeaveType.Sick
                }
                LeaveStatusType.Vacation -> {
                    status = LeaveType.Vacation
                }
                LeaveStatusType.OutOfOffice -> {
                    status = LeaveType.OutOfOffice
                }
                LeaveStatusType.Parental -> {
                    status = LeaveType.Parental
                }
                LeaveStatusType.BusinessTrip -> {
                    status = LeaveType.BusinessTrip
                }
                else -> {
                    status = LeaveType.Available
                }
            }

            when (item.contentType) {
                null -> {
                    contentType = null
                }
                drataren.workmates.social.models.constants.ContentType.AnnounceHirePost -> {
                    contentType = ContentType.AnnounceHirePost
                }
                drataren.workmates.social.models.constants.ContentType.AdvocacyPost -> {
                    contentType = ContentType.AdvocacyPost
                }
                drataren.workmates.social.models.constants.ContentType.AvailabilityStatusPost -> {
                    contentType = ContentType.AvailabilityStatusPost
                }
                drataren.workmates.social.models.constants.ContentType.BirthdayPost -> {
                    contentType = ContentType.BirthdayPost
                }
                drataren.workmates.social.models.constants.ContentType.CompanyEventPost -> {
                    contentType = ContentType.CompanyEventPost
                }
                drataren.workmates.social.models.constants.ContentType.KudosPost -> {
                    contentType = ContentType.KudosPost
                }
                drataren.workmates.social.models.constants.ContentType.LeaveRequestPost -> {
                    contentType = ContentType.LeaveRequestPost
                }
                drataren.workmates.social.models.constants.ContentType.PollPost -> {
                    contentType = ContentType.PollPost
                }
                drataren.workmates.social.models.constants.ContentType.WorkAnniversaryPost -> {
                    contentType = ContentType.WorkAnniversaryPost
                }
                drataren.workmates.social.models.constants.ContentType.SpotlightPost -> {
                    contentType = ContentType.SpotlightPost
                }
                drataren.workmates.social.models.constants.ContentType.PagePost -> {
                    contentType = ContentType.PagePost
                }
                drataren.workmates.social.models.constants.ContentType.PromotionPost -> {
                    contentType = ContentType.PromotionPost
                }
                drataren.workmates.social.models.constants.ContentType.MandatoryReadPost -> {
                    contentType = ContentType.MandatoryReadPost
                }
                else -> {
                    contentType = ContentType.TextPost
                }
            }

            when (item.animation) {
                AnimationType.Shark -> {
                    animation = drataren.workmates.kotlin.feed.model.AnimationType.Shark
                }
                AnimationType.Lion -> {
                    animation = drataren.workmates.kotlin.feed.model.AnimationType.Lion
                }
                AnimationType.Quokka -> {
                    animation = drataren.workmates.kotlin.feed.model.AnimationType.Quokka
                }
                AnimationType.RedPanda -> {
                    animation = drataren.workmates.kotlin.feed.model.AnimationType.RedPanda
                }
                else -> {
                    animation = null
                }
            }

            points = item.points
            totalReactionCount = item.totalReactionCount

            numberOfAnniversaryYears = item.numberOfAnniversaryYears
            isPinned = item.isPinned
            notifyAudience = item.notifyAudience
            isAcknowledged = item.isAcknowledged
            isStatusNowActive = item.isStatusNowActive
            areCommentsEnabled = item.areCommentsEnabled
            isSignatureRequired = item.isSignatureRequired
            // A missing canApprovePending from the API defaults to true.
            canApprovePending = item.canApprovePending ?: true
            isCurrentEmployeeAudience = item.isCurrentEmployeeAudience
            createdOn = item.createdOn
            leavingOn = item.leavingOn
            returningOn = item.returningOn
            publishedDate = item.publishedDate
            acknowledgedOn = item.acknowledgedOn
            tweet = item.tweet

            if (item.badge != null) {
                badge = KudosBadge()
                badge?.id = item.badge!!.id
                badge?.name = item.badge!!.name
            }

            if (item.checkin != null) {
                checkin = CheckIn()
                checkin?.name = item.checkin!!.name
                checkin?.rating = item.checkin!!.rating
                checkin?.address = item.checkin!!.address
                checkin?.latitude = item.checkin!!.latitude
                checkin?.longitude = item.checkin!!.longitude
            }

            // A poll object is created whenever the API sends one, with an empty answer list if
            // the API sent no answers. updatePollAnswer then sees a list rather than null.
            if (item.pollDetails != null) {
                val answers: MutableList<PollAnswer> = ArrayList()
                pollDetails = PollDetail()
                pollDetails?.answers = answers
                if (item.pollDetails!!.answers != null) {
                    for (itemAnswer: PollAnswerItem in item.pollDetails!!.answers!!) {
                        val pollAnswer = PollAnswer()
                        pollAnswer.id = itemAnswer.id
                        pollAnswer.content = itemAnswer.content
                        pollAnswer.sortIndex = itemAnswer.sortIndex
                        pollAnswer.numberOfVotes = itemAnswer.numberOfVotes
                        pollAnswer.isLoggedInUserVoted = itemAnswer.isLoggedInUserVoted
                        answers.add(pollAnswer)
                    }
                }
            }

            if (item.articleDetails != null) {
                val type = item.articleDetails!!.type
                articleDetails = ArticleDetail()
                articleDetails?.title = item.articleDetails!!.title
                articleDetails?.summary = item.articleDetails!!.summary
                articleDetails?.imageUrl = item.articleDetails!!.imageUrl
                articleDetails?.articleUrl = item.articleDetails!!.articleUrl
                articleDetails?.imageWidth = item.articleDetails!!.imageWidth
                articleDetails?.imageHeight = item.articleDetails!!.imageHeight
                // parseResult is kept as text for articleParseSuccess.
                articleDetails?.parseResult = item.articleDetails!!.parseResult?.toString()

                when (type) {
                    ArticleDetails.AttachmentType.Website -> {
                        articleDetails?.type = ArticleType.Website
                    }
                    ArticleDetails.AttachmentType.Image -> {
                        articleDetails?.type = ArticleType.Image
                    }
                    ArticleDetails.AttachmentType.YoutubeVideo -> {
                        articleDetails?.type = ArticleType.YoutubeVideo
                    }
                    ArticleDetails.AttachmentType.VimeoVideo -> {
                        articleDetails?.type = ArticleType.VimeoVideo
                    }
                    ArticleDetails.AttachmentType.VevoVideo -> {
                        articleDetails?.type = ArticleType.VevoVideo
                    }
                    ArticleDetails.AttachmentType.Giphy -> {
                        articleDetails?.type = ArticleType.Giphy
                    }
                    else -> {
                        articleDetails?.type = null
                    }
                }
            }

            eventDetails = item.eventDetails
            postPermissions = item.postPermissions
            commentPermissions = item.commentPermissions
            settingsPermissions = item.settingsPermissions
            media = item.media
            privacies = item.privacies
            attachments = item.attachments
            taggedEmployees = item.taggedEmployees
            givenByEmployeeId = item.givenByEmployeeId
            // The shared post is converted by this same method, so each sharing post gets its own
            // copy; updateSharePost has to update each of them.
            sharedPost = FeedHelper.createFeedItem(item.sharedPost)
            spotlightQuestionsAndAnswers = item.spotlightQuestionsAndAnswers
        }
    }

    /**
     * Available and null have no icon and return null.
     */
    fun getLeaveStatusIcon(leaveType: LeaveType?): Int? {
        return when(leaveType) {
            LeaveType.OutOfOffice -> R.drawable.status_ooo_bordered_small
            LeaveType.Sick -> R.drawable.status_sick_bordered_small
            LeaveType.Parental -> R.drawable.status_maternity_bordered_small
            LeaveType.Vacation -> R.drawable.status_vacation_bordered_small
            LeaveType.Remote -> R.drawable.status_remote_bordered_small
            LeaveType.BusinessTrip -> R.drawable.status_business_bordered_small
            else -> null
        }
    }

    fun isPostToEveryone(privacyType: String?): Boolean {
        return StringHelper.equals(privacyType, "Everyone", true)
    }

    /**
     * Finds mention markup of the form @[name](id). For each match it returns the id from the
     * second group, with the start and end offsets of the whole markup, in text order;
     * buildContentSpan replaces those ranges. A null text gives null, and text without mentions
     * gives an empty list.
     */
    fun extractMentions(text: String?): List<MentionModel>? {
        text ?: return null
        val matches = ArrayList<MentionModel>()
        val pattern = mentionPattern()
        var matchedCount = 0
        val matcher = pattern.matcher(text)
        while(matcher.find()) {
            val matcherGroup = matcher.group()
            // indexOf starts after the previous match, so a repeated identical mention gets its
            // own later offsets instead of the first occurrence's.
            val start = text.indexOf(matcherGroup, matchedCount)
            val id = matcher.group(2)
            if (id != null) matches.add(MentionModel(id, start, start + matcherGroup.length))
            matchedCount = start + matcherGroup.length
        }

        return matches
    }

    /**
     * Returns an empty string for null and for Available, and otherwise the localized label for
     * the leave type.
     */
    fun getStatusText(resources: Resources, type: LeaveType?): String {
        if (type == null) return ""
        return when (type) {
            LeaveType.Remote -> {
                resources.getString(R.string.Remote)
            }
            LeaveType.OutOfOffice -> {
                resources.getString(R.string.Out_of_Office)
            }
            LeaveType.Parental -> {
                resources.getString(R.string.Parental_Leave)
            }
            LeaveType.Vacation -> {
                resources.getString(R.string.Vacation)
            }
            LeaveType.Sick -> {
                resources.getString(R.string.Sick)
            }
            LeaveType.BusinessTrip -> {
                resources.getString(R.string.Business_Trip)
            }
            else -> {
                ""
            }
        }
    }

    /**
     * Every view type inflates the same view_feed_item layout. attachToRoot is false because the
     * adapter attaches the view itself.
     */
    fun getFeedView(parent: ViewGroup): View {
        val inflater = LayoutInflater.from(parent.context)
        return inflater.inflate(R.layout.view_feed_item, parent, false)
    }

    /**
     * Encodes the post as one integer. A base from 1 to 14 names the kind, and each feature flag
     * adds 100, 200, 400 and so on up to 25600. Each flag is larger than the base plus all smaller
     * flags, so getRealViewType can peel the flags off from the largest down without ambiguity.
     * Example: a poll with media and an attachment gives 2 + 100 + 1600 = 1702. Pinned, date and
     * content changes do not enter the type, only layout-relevant features.
     */
    fun getViewType(model: FeedUIModel?): Int {
        val item = model?.feed
        val contentType = item?.contentType ?: ContentType.TextPost
        var realViewType = when (contentType) {
            ContentType.KudosPost -> 3
            ContentType.PollPost -> 2
            ContentType.BirthdayPost -> 4
            ContentType.LeaveRequestPost -> 5
            ContentType.WorkAnniversaryPost -> 6
            ContentType.AvailabilityStatusPost -> 7
            ContentType.CompanyEventPost -> 8
            ContentType.AnnounceHirePost -> 9
            ContentType.SpotlightPost -> 10
            ContentType.PagePost -> 11
            ContentType.PromotionPost -> 12
            else -> 1
        }

        // An announcement or a tweet overrides the content-type base. The tweet check comes last,
        // so it wins when both are set.
        if (item?.isCompanyAnnouncement == true) {
            realViewType = 13
        }

        if (item?.tweet != null) {
            realViewType = 14
        }

        if (hasMedia(item)) {
            realViewType += 100
        }

        if (hasGifArticle(item)) {
            realViewType += 200
        }

        if (hasArticle(item)) {
            realViewType += 400
        }

        if (hasBundle(model)) {
            realViewType += 800
        }

        if (hasAttachment(item)) {
            realViewType += 1600
        }

        if (model?.hasThankCongrats == true) {
            realViewType += 3200
        }

        if (model?.emptySharePost == true) {
            realViewType += 6400
        }

        if (model?.share != null) {
            realViewType += 12800
        }

        if (model?.isStatic == true) {
            realViewType += 25600
        }

        return realViewType
    }

    /**
     * Adapter entry point: inflates the shared layout and builds the holder with reactions shown.
     */
    fun getViewHolder(parent: ViewGroup, viewType: Int): TextViewHolder {
        val view = getFeedView(parent)
        return getViewHolder(view, viewType, true)
    }

    /**
     * Decodes viewType into flags on a fresh ExtraFeedHolder and a base kind that picks the holder
     * class. Example: 1702 sets hasAttachment and hasMedia and leaves 2, which gives a
     * PollViewHolder. Base 1 (text) and base 14 (tweet) both fall through to TextViewHolder.
     */
    fun getViewHolder(view: View, viewType: Int, showReact: Boolean): TextViewHolder {
        val extra = ExtraFeedHolder()
        extra.showReact = showReact

        // Re-indexing
        return when (getRealViewType(viewType, extra)) {
            2 -> PollViewHolder(view, extra)
            3 -> KudosViewHolder(view, extra)
            4 -> BirthdayViewHolder(view, extra)
            5 -> LeaveStatusHolder(view, extra)
            6 -> AnniversaryViewHolder(view, extra)
            7 -> StatusViewHolder(view, extra)
            8 -> CompanyEventViewHolder(view, extra, false)
            9 -> AnnounceHireViewHolder(view, extra)
            10 -> SpotlightViewHolder(view, extra)
            11 -> PageViewHolder(view, extra, false)
            12 -> PromotionViewHolder(view, extra)
            13 -> AnnouncementViewHolder(view, extra, false)
            else -> TextViewHolder(view, extra)
        }
    }

    /**
     * Matches http, https or ftp links with a dotted host. An optional path must end in a word
     * character or one of @?^=%&/~+#-, so a trailing period, comma or colon stays outside the
     * link.
     */
    private fun urlPattern(): Pattern {
        val regex = "(http|ftp|https)://([\\w_-]+(?:(?:\\.[\\w_-]+)+))([\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?"
        return Pattern.compile(regex)
    }

    /**
     * Group 1 is the display name and group 2 the id. Both are lazy, so each mention stops at its
     * own first closing bracket and parenthesis, and two mentions in one text are matched
     * separately.
     */
    private fun mentionPattern(): Pattern {
        val regex = "@\\[(.*?)\\]\\((.*?)\\)"
        return Pattern.compile(regex)
    }

    private fun hashTagPattern(): Pattern {
        val regex = "#\\w+"
        return Pattern.compile(regex)
    }

    /**
     * Reverses getViewType. Each check, from 25600 down to 100, sets the matching flag on extra
     * and subtracts it, leaving the base kind. The checks must stay in descending order, because
     * testing a smaller flag first would mistake part of a larger one for it.
     */
    private fun getRealViewType(
        viewType: Int,
        extra: ExtraFeedHolder
    ): Int {
        var realViewType = viewType
        if (realViewType >= 25600) {
            extra.isStatic = true
            realViewType -= 25600
        }

        if (realViewType >= 12800) {
            extra.hasShare = true
            realViewType -= 12800
        }

        if (realViewType >= 6400) {
            extra.emptyShare = true
            realViewType -= 6400
        }

        if (realViewType >= 3200) {
            extra.hasThankCongrats = true
            realViewType -= 3200
        }

        if (realViewType >= 1600) {
            extra.hasAttachment = true
            realViewType -= 1600
        }

        if (realViewType >= 800) {
            extra.hasBundle = true
            realViewType -= 800
        }

        if (realViewType >= 400) {
            extra.hasArticle = true
            realViewType -= 400
        }

        if (realViewType >= 200) {
            extra.hasGifArticle = true
            realViewType -= 200
        }

        if (realViewType >= 100) {
            extra.hasMedia = true
            realViewType -= 100
        }

        return realViewType
    }

    /**
     * Returns true when the post passes both filter groups. Within scopes, and within types, any
     * one matching entry is enough, and both groups must pass; an empty group passes. Scopes
     * compare the viewing employee with the post's author; for example, MyDirectReports passes
     * when the viewer is the author's manager. Unrecognized names never match. Example: scopes
     * [MyLocation] and types [Polls, Photos] accept a poll, or a post with media, from an author
     * at the viewer's location.
     */
    private fun filterFeedModel(
        item: FeedItem,
        employee: Employee?,
        author: Employee?,
        scopes: List<String>,
        types: List<String>
    ): Boolean {
        if (scopes.isEmpty() && types.isEmpty()) return true
        var isScopeGood = true
        var isTypeGood = true

        for (scope in scopes) {
            if (scope == PeoplePostType.MyPosts.toString()) {
                isScopeGood = StringHelper.equals(employee?.id, author?.id)

            } else if (scope == PeoplePostType.MyDirectReports.toString()) {
                isScopeGood = StringHelper.equals(employee?.id, author?.managerId)

            } else if (scope == PeoplePostType.MyLocation.toString()) {
                isScopeGood = StringHelper.equals(employee?.locationId, author?.locationId)

            } else if (scope == PeoplePostType.MyDivision.toString()) {
                isScopeGood = StringHelper.equals(employee?.divisionId, author?.divisionId)

            } else if (scope == PeoplePostType.MyDepartment.toString()) {
                isScopeGood = StringHelper.equals(employee?.departmentId, author?.departmentId)

            } else {
                isScopeGood = false
            }

            // Stops at the first matching scope, so a later non-matching entry cannot overwrite
            // the pass.
            if (isScopeGood) break
        }

        if (!isScopeGood) return false

        for (type in types) {
            if (type == FilterPostType.Polls.toString()) {
                isTypeGood = item.contentType == ContentType.PollPost

            } else if (type == FilterPostType.Photos.toString()) {
                isTypeGood = !item.media.isNullOrEmpty()

            } else if (type == FilterPostType.SimplePosts.toString()) {
                isTypeGood = item.contentType == ContentType.TextPost && !item.isCompanyAnnouncement

            } else if (type == FilterPostType.Status.toString()) {
                isTypeGood = item.contentType == ContentType.AvailabilityStatusPost || item.contentType == ContentType.LeaveRequestPost

            } else if (type == FilterPostType.Announcements.toString()) {
                isTypeGood = item.isCompanyAnnouncement

            } else if (type == FilterPostType.Birthdays.toString()) {
                isTypeGood = item.contentType == ContentType.BirthdayPost

            } else if (type == FilterPostType.RecentHires.toString()) {
                isTypeGood = item.contentType == ContentType.AnnounceHirePost

            } else if (type == FilterPostType.Advocacies.toString()) {
                isTypeGood = item.contentType == ContentType.AdvocacyPost

            } else if (type == FilterPostType.Kudos.toString()) {
                isTypeGood = item.contentType == ContentType.KudosPost

            } else if (type == FilterPostType.Spotlights.toString()) {
                isTypeGood = item.contentType == ContentType.SpotlightPost

            } else if (type == FilterPostType.Anniversaries.toString()) {
                isTypeGood = item.contentType == ContentType.WorkAnniversaryPost

            } else if (type == FilterPostType.Events.toString()) {
                isTypeGood = item.contentType == ContentType.CompanyEventPost

            } else if (type == FilterPostType.Promotion.toString()) {
                isTypeGood = item.contentType == ContentType.PromotionPost

            } else {
                isTypeGood = false
            }

            // Same early stop for types, so one matching type is enough.
            if (isTypeGood) break
        }

        return isScopeGood && isTypeGood
    }

    /**
     * Sorts in place. Unacknowledged mandatory reads addressed to the current employee come first,
     * then pinned posts, then the newest publishedDate, with ties broken by id in descending
     * order. Every model must have a non-null feed.
     */
    private fun sortFeedModels(list: ArrayList<FeedUIModel>) {
        list.sortWith(Comparator { p0, p1 ->
            val p0Feed = p0.feed!!
            val p1Feed = p1.feed!!
            val p0PendingMandatoryRead = p0Feed.contentType == ContentType.MandatoryReadPost && !p0Feed.isAcknowledged && p0Feed.isCurrentEmployeeAudience
            val p1PendingMandatoryRead = p1Feed.contentType == ContentType.MandatoryReadPost && !p1Feed.isAcknowledged && p1Feed.isCurrentEmployeeAudience
            if (p0PendingMandatoryRead != p1PendingMandatoryRead) return@Comparator if (p0PendingMandatoryRead) -1 else 1
            if (p0Feed.isPinned != p1Feed.isPinned) return@Comparator if (p0Feed.isPinned) -1 else 1

            // A missing publishedDate is filled from createdOn on the FeedItem itself, so sorting
            // also changes the stored item. If both dates are null, the !! below throws.
            if (p0Feed.publishedDate == null) p0Feed.publishedDate = p0Feed.createdOn
            if (p1Feed.publishedDate == null) p1Feed.publishedDate = p1Feed.createdOn
            val time = p1Feed.publishedDate!!.compareTo(p0Feed.publishedDate!!)
            return@Comparator if (time == 0) StringHelper.compare(p1Feed.id, p0Feed.id) else time
        })
    }

    /**
     * Adds a FeedUIModel to result for each post in data that passes filterFeedModel and is not
     * marked as a local bundle. Search results are used only when the filter is a search and its
     * code matches data's code, so results from an earlier search are ignored. When
     * filter.hasSearch() is true the main map is skipped entirely; otherwise main posts are added
     * unless their key already came from the search map. A model is added only when updateEmployee
     * succeeds, and memberIds is set on every model either way.
     */
    private fun extractFeedModels(
        result: ArrayList<FeedUIModel>,
        employee: Employee?,
        filter: FeedFilter,
        data: MapFilterData<FeedItem>,
        employeeMap: Map<String, Employee>,
        orgState: OrganizationState,
        feedState: FeedState,
        memberIds: List<String>?,
        isStatic: Boolean
    ) {
        val list = arrayListOf<String>()
        if (filter.code == data.code && filter.isSearch) {
            for ((key, value) in data.search) {
                val isGoodType = filterFeedModel(value, employee, employeeMap[value.authorId], filter.scopes, filter.types)

                if (value.isLocalBundle == true || !isGoodType) continue
                list.add(key)

                val model = FeedUIModel(value, filter.search, isStatic)
                if (model.updateEmployee(employeeMap, orgState, feedState, data)) result.add(model)
                model.memberIds = memberIds
            }
        }

        // The main feed is not listed during a search, even when the search map was skipped above
        // because the codes differ.
        if (filter.hasSearch()) return
        for ((key, value) in data.main) {
            val isGoodType = filterFeedModel(value, employee, employeeMap[value.authorId], filter.scopes, filter.types)

            if (value.isLocalBundle == true || list.contains(key) || !isGoodType) continue

            val model = FeedUIModel(value, filter.search, isStatic)
            if (model.updateEmployee(employeeMap, orgState, feedState, data)) result.add(model)
            model.memberIds = memberIds
        }
    }

    /**
     * Returns null when the feed, organization or employee store is missing. Otherwise the list is
     * rebuilt from scratch whenever any of the six sources emits, and nothing is emitted until
     * each source has emitted once. Pending items come first, then the top and main maps through
     * extractFeedModels, and all are sorted together.
     */
    fun obsFeedUI(
        employee: Employee?,
        isCompany: Boolean,
        obsFilter: Observable<FeedFilter>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsSetting = SettingStore.instance.obsState()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrganization = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmployee = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (obsFeed == null || obsOrganization == null || obsEmployee == null) return null

        return Observable.combineLatest(obsFeed, obsEmployee, obsOrganization, obsFilter, obsNetwork, obsSetting) { t1: FeedState, t2: EmployeeState, t3: OrganizationState, t4: FeedFilter, t5: Pair<Boolean, Date>, t6: SettingState ->
            val feedState = t1
            val empState = t2
            val orgState = t3
            val filter = t4
            val network = t5
            val settingState = t6
            val result = arrayListOf<FeedUIModel>()

            val tenant = settingState.settings.tenant
             val hasStaticPostStyle = tenant?.isWorkmatesStaticPostStyleEnabled ?: false
            // Takes the non-channel data for isCompany; when there is no data the list is emitted
            // empty.
            val data = feedState.getData(isCompany, null) ?: return@combineLatest result

            for (item in data.pendingItems) {
                // Pending items are built with the network flag. Their lastChanged is raised to at
                // least the network timestamp, so a newer network state also raises their change
                // time.
                val model = FeedUIModel(item, filter.search, hasStaticPostStyle, network.first)
                model.lastChanged =
                    DateHelper.maxTime(model.lastChanged, network.second.time)
                if (model.updateEmployee(empState.employeeMap, feedState, orgState)) result.add(model)
            }

            extractFeedModels(
                result, employee, filter, data.topState, empState.employeeMap,
                orgState, feedState, null, hasStaticPostStyle
            )
            extractFeedModels(
                result, employee, filter, data.mainState, empState.employeeMap,
                orgState, feedState, null, hasStaticPostStyle
            )
            sortFeedModels(result)
            return@combineLatest result
        }
    }

    /**
     * Runs the same pipeline as obsFeedUI for one channel, with the channel info as a seventh
     * source. Posts appear only for an open group or when isIncludeUser is set; otherwise an empty
     * list is emitted. Each model gets the channel's memberIds.
     */
    fun obsChannelFeedUI(
        employee: Employee?,
        channelId: String,
        obsFilter: Observable<FeedFilter>,
        obsChannelInfo: Observable<ChannelInfoModel>,
        obsNetwork: Observable<Pair<Boolean, Date>>
    ): Observable<Collection<FeedUIModel>>? {
        val obsSetting = SettingStore.instance.obsState()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrganization = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmployee = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (obsFeed == null || obsOrganization == null || obsEmployee == null) return null

        return Observable.combineLatest(
            obsFeed,
            obsEmployee,
            obsOrganization,
            obsFilter,
            obsChannelInfo,
            obsNetwork,
            obsSetting
        ) { t1: FeedState, t2: EmployeeState, t3: OrganizationState, t4: FeedFilter, t5: ChannelInfoModel, t6: Pair<Boolean, Date>, t7: SettingState ->
            val feedState = t1
            val empState = t2
            val orgState = t3
            val filter = t4
            val channelInfoModel = t5
            val network = t6
            val settingState = t7
            val result = arrayListOf<FeedUIModel>()

            val tenant = settingState.settings.tenant
             val hasStaticPostStyle = tenant?.isWorkmatesStaticPostStyleEnabled ?: false
            // A channel that is not open shows posts only when isIncludeUser is set.
            val allowFeed = channelInfoModel.type == GroupType.Open || channelInfoModel.isIncludeUser
            if (!allowFeed) return@combineLatest result

            val data = feedState.getData(false, channelId) ?: return@combineLatest result
            for (item in data.pendingItems) {
                val model = FeedUIModel(item, filter.search, hasStaticPostStyle, network.first)
                model.lastChanged =
                    DateHelper.maxTime(model.lastChanged, network.second.time)
                if (model.updateEmployee(empState.employeeMap, feedState, orgState)) result.add(model)
            }

            extractFeedModels(
                result, employee, filter, data.topState, empState.employeeMap,
                orgState, feedState, channelInfoModel.memberIds, hasStaticPostStyle
            )
            extractFeedModels(
                result, employee, filter, data.mainState, empState.employeeMap,
                orgState, feedState, channelInfoModel.memberIds, hasStaticPostStyle
            )
            sortFeedModels(result)
            return@combineLatest result
        }
    }

    /**
     * Lists one employee's posts from employeeFeedMap, with no filter and no search. An employee
     * with no loaded data gives an empty list. Tweets are kept without calling updateEmployee, and
     * other posts only when it succeeds. Pending items and network state are not part of this
     * stream.
     */
    fun obsEmployeeFeedUI(employeeId: String): Observable<Collection<FeedUIModel>>? {
        val obsSetting = SettingStore.instance.obsState()
        val obsFeed = StoreFactory.getStore(FeedStore::class.java)?.obsState()
        val obsOrganization = StoreFactory.getStore(OrganizationStore::class.java)?.obsState()
        val obsEmployee = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()
        if (obsFeed == null || obsOrganization == null || obsEmployee == null) return null

        return Observable.combineLatest(obsFeed, obsEmployee, obsOrganization, obsSetting) { t1: FeedState, t2: EmployeeState, t3: OrganizationState, t4: SettingState ->
            val feedState = t1
            val empState = t2
            val orgState = t3
            val settingState = t4
            val result = arrayListOf<FeedUIModel>()
            val data = feedState.employeeFeedMap[employeeId] ?: return@combineLatest result

            val tenant = settingState.settings.tenant
            val hasStaticPostStyle = tenant?.isWorkmatesStaticPostStyleEnabled ?: false
            for ((_, value) in data.main) {
                val model = FeedUIModel(value, null, hasStaticPostStyle)
                if (value.tweet != null || model.updateEmployee(empState.employeeMap, feedState, orgState)) result.add(model)
            }

            sortFeedModels(result)
            return@combineLatest result
        }
    }

    /**
     * Touch listener that lets spans in a TextView react to taps. It turns the touch into a text
     * offset by removing the padding, finding the line under y and then the character under x. A
     * DOWN over a clickable span returns true, so the view keeps receiving the gesture, and an UP
     * over a span fires the first span's onClick. Any other touch returns false, so normal
     * handling continues.
     */
    fun customTouchForSpan(): View.OnTouchListener {
        return View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_UP) {
                var x = event.x.toInt()
                var y = event.y.toInt()
                val widget = v as? TextView
                // Touch position relative to the text, without the padding
                y -= widget?.totalPaddingTop ?: 0
                x -= widget?.totalPaddingLeft ?: 0
                val layout = widget?.layout
                val text = widget?.text ?: ""
                val line = layout?.getLineForVertical(y) ?: 0
                val offset = layout?.getOffsetForHorizontal(line, x.toFloat()) ?: 0

                // The spans are read from a Spannable made from the text, so this works whether or
                // not the view's text is itself Spannable. The zero-length range finds the spans
                // at that offset.
                val spans = Spannable.Factory.getInstance().newSpannable(text)
                    .getSpans(offset, offset, ClickableSpan::class.java)

                if (spans.isNotEmpty()) {
                    if (widget != null && event.action == MotionEvent.ACTION_UP) {
                        spans[0].onClick(widget)
                    }

                    return@OnTouchListener true
                }
            }

            false
        }
    }

    /**
     * Picks the template by whether a feeling, a tag and a check-in are present, and by tag count:
     * one tag, two tags, or any other count using an "and others" form. Returns 0 when none of the
     * three is present; formatFeedText returns before calling it in that case. Example: a feeling,
     * a check-in and three tags give name_is_feeling_icon_with_tag_and_others_at_location.
     */
    fun getFeedSubResId(hasFeeling: Boolean, hasCheckIn: Boolean, hasTag: Boolean, tagSize: Int): Int {
        return if (hasFeeling) {
            if (hasTag) {
                if (hasCheckIn) {
                    when (tagSize) {
                        1 -> R.string.name_is_felling_icon_with_tag_at_location
                        2 -> R.string.name_is_feeling_icon_with_tag_and_tag_at_location
                        else -> R.string.name_is_feeling_icon_with_tag_and_others_at_location
                    }
                } else {
                    when (tagSize) {
                        1 -> R.string.name_is_feeling_icon_with_tag
                        2 -> R.string.name_is_feeling_icon_with_tag_and_tag
                        else -> R.string.name_is_feeling_icon_with_tag_and_others
                    }
                }
            } else {
                if (hasCheckIn) {
                    R.string.name_is_feeling_icon_at_location
                } else {
                    R.string.name_is_feeling_icon
                }
            }
        } else {
            if (hasTag) {
                if (hasCheckIn) {
                    when (tagSize) {
                        1 -> R.string.name_is_with_tag_at_location
                        2 -> R.string.name_is_with_tag_and_tag_at_location
                        else -> R.string.name_is_with_tag_and_others_at_location
                    }
                } else {
                    when (tagSize) {
                        1 -> R.string.name_is_with_tag
                        2 -> R.string.name_is_with_tag_and_tag
                        else -> R.string.name_is_with_tag_and_others
                    }
                }
            } else {
                if (hasCheckIn) {
                    R.string.name_is_at_location
                } else 0
            }
        }
    }
}
