/*
 * Renders one feed post into a list row and handles taps on it. The constructor reads the
 * ExtraFeedHolder flags once and decides which optional parts to build: footer sub-holders for
 * media, articles, attachments and thank/congrats; a nested container for a shared post; and the
 * reaction bar. bindData then fills the author line, the body text, the sub-holders and the
 * reaction state. For a shared post, bindShareModel creates a second holder through FeedHelper on
 * the nested view and binds it without actions. Click and touch listeners read `model` when they
 * fire, so they always act on the post that is currently bound.
 */
package drataren.workmates.kotlin.feed.ui.holder

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.function.IFunction1
import drataren.android.framework.helper.CollectionHelper
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.account.store.AuthenticationStore
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.model.Reaction
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.ui.BundlePostActivity
import drataren.workmates.kotlin.share.helper.LocalizeHelper
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.model.LocalizeModel
import drataren.workmates.kotlin.share.view.ProfileInfoView
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity
import drataren.workmates.people.ui.peopleList.TaggedPeopleListActivity
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.business.SocialItemHelper
import drataren.workmates.social.business.SocialUIHelper
import drataren.workmates.social.comment.ui.CommentListActivity
import drataren.workmates.social.models.constants.ReactionType
import drataren.workmates.social.timeline.store.actions.DeleteReactAction
import drataren.workmates.social.timeline.store.actions.UpdateReactAction
import drataren.workmates.social.timeline.ui.list.PostActionDialog
import drataren.workmates.social.timeline.ui.reaction.ReactionDetailsActivity
import drataren.workmates.social.ui.widget.ReactionView

/**
 * When showDetail is false, no footer sub-holders are created, so media, article, attachment and
 * thank/congrats content are not drawn. Bundled rows also skip the reaction bar and the author
 * suffix.
 */
open class TextViewHolder(itemView: View, extra: ExtraFeedHolder, protected val showDetail: Boolean = true) : PagingViewHolder<FeedUIModel>(itemView) {
    protected val isStatic = extra.isStatic
    protected val hasBundle = extra.hasBundle
    /**
     * The layout must contain every id looked up below. These properties are non-null, so a
     * missing view throws while the holder is being built.
     */
    protected val txtText: TextView = itemView.findViewById(R.id.txtText)
    protected val txtOffline: TextView = itemView.findViewById(R.id.txtOffline)
    protected val announceView: View = itemView.findViewById(R.id.announceView)
    protected val profileView: ProfileInfoView = itemView.findViewById(R.id.profileView)
    protected val txtAnnouncement: TextView = itemView.findViewById(R.id.txtAnnouncement)
    protected val imgAnnouncement: ImageView = itemView.findViewById(R.id.imgAnnouncement)
    protected val mainView: ViewGroup = itemView.findViewById(R.id.mainView)
    protected val headerView: ViewGroup = itemView.findViewById(R.id.headerView)
    protected val footerView: ViewGroup = itemView.findViewById(R.id.footerView)
    private val mainContentView: ViewGroup = itemView.findViewById(R.id.mainContentView)
    private val relatedContentView: ViewGroup = itemView.findViewById(R.id.relatedContentView)
    protected val searchColor = ContextCompat.getColor(itemView.context, R.color.text_search_bg_color)
    /**
     * These views stay null unless initReact runs, which only happens when reactions are shown and
     * the row is not a bundle. Every use of them therefore goes through a safe call.
     */
    protected var shareView: View? = null
    private var txtReact: TextView? = null
    private var imgReaction: ImageView? = null
    private var likeView: View? = null
    private var commentView: View? = null
    private var txtReactCount: TextView? = null
    private var txtCommentCount: TextView? = null
    private var reactActionView: View? = null
    private var reactionView: ReactionView? = null
    private var shareHolder: TextViewHolder? = null
    /**
     * The logged-in user's own reaction, as found by bindReaction. The like click deletes it when
     * it is non-null and adds a thumbs-up when it is null.
     */
    private var reaction: Reaction? = null
    /**
     * Set to true by a long press on likeView and set back to false on release. The touch listener
     * returns this value, so events are consumed only while a reaction is being picked.
     */
    private var startReact = false
    private var showReactAnimation = false
    /**
     * Called with true when a reaction pick starts and with false when it ends. It is set through
     * setLikeOnTouchAction.
     */
    private var likeTouchAction: IAction1<in Boolean>? = null
    /**
     * Opens the employee's detail page only for active employees. Null and inactive employees are
     * ignored.
     */
    protected val employeeClick: IAction1<Employee> = object : IAction1<Employee> {
        override fun call(t: Employee?) {
            t?.apply {
                if (isActive)
                    PeopleDetailActivity.startActivity(itemView.context, id)
            }
        }
    }
    protected val otherEmployeeClick: IAction1<View> = object : IAction1<View> {
        override fun call(t: View?) = openOtherEmployees()
    }
    private var reactionDetailView:ViewGroup? = null
    private var separateLineView:View? = null
    private var reactCollectionView: ViewGroup? = null
    private var photoHolder: SubPhotoHolder? = null
    private var articleHolder: SubArticleHolder? = null
    private var articleGifHolder: SubArticleGifHolder? = null
    private var attachmentHolder: SubAttachmentHolder? = null
    private var thankCongratsHolder: SubThankCongratsHolder? = null
    private var relatedView: View? = null

    /**
     * Every sub-holder attaches to the same footerView, and a sub-holder is created only for
     * content the flags say this row can show.
     */
    init {
        if (showDetail && !extra.hasBundle) {
            if (extra.hasMedia) {
                photoHolder = SubPhotoHolder(footerView)
            }

            if (extra.hasArticle) {
                articleHolder = SubArticleHolder(footerView)
            }

            if(extra.hasGifArticle) {
                articleGifHolder = SubArticleGifHolder(footerView)
            }

            if (extra.hasAttachment) {
                attachmentHolder = SubAttachmentHolder(footerView)
            }
            if(extra.hasThankCongrats){
                thankCongratsHolder = SubThankCongratsHolder(footerView)
            }
        }

        // The nested feed view is added once here. bindShareModel later reuses it for every shared
        // post bound to this holder.
        if (extra.hasShare) {
            relatedView = FeedHelper.getFeedView(relatedContentView)
            relatedContentView.visibility = View.VISIBLE
            relatedContentView.addView(relatedView)
        }

        if (extra.hasBundle) {
            mainContentView.setPadding(0, 0, 0, 0)
        }

        // Passing relatedContentView as the root attaches the placeholder layout directly to it.
        if (extra.emptyShare) {
            LayoutInflater.from(itemView.context).inflate(R.layout.view_empty_share_feed, relatedContentView)
            relatedContentView.visibility = View.VISIBLE
            relatedContentView.background = null
        }

        if (extra.showReact && !extra.hasBundle) {
            initReact()
        }

        // A tap on a bundled row opens the bundle screen with bundleTitle(). A tap on any other
        // row opens the post detail through viewDetail.
        itemView.setOnClickListener {
            val item = model?.feed ?: return@setOnClickListener
            if (model?.bundleEmployees?.isNotEmpty() == true) {
                BundlePostActivity.startActivity(itemView.context, item.groupId, item.id, bundleTitle())
                return@setOnClickListener
            }
            viewDetail()
        }

        profileView.setAction(object : IAction0 {
            override fun call() {
                PostActionDialog(itemView.context).apply {
                    updateMenuAction(model)
                    show()
                }
            }
        })
        txtText.setOnTouchListener(FeedHelper.customTouchForSpan())
    }

    protected open val subText: String?
        get() = ""

    // Builds the tagged people / feeling / location suffix shown after the author name
    private fun getSubString(model: FeedUIModel): CharSequence? {
        // Bundled rows show no tagged, feeling or location suffix.
        if (hasBundle) return null

        val hasTagged = model.tagEmployees.isNotEmpty()
        var hasFeeling = model.feed.feelingType != null
        val hasLocation = model.feed.checkin?.name != null

        // Returning null makes createMainText append nothing after the author name.
        if (!hasTagged && !hasFeeling && !hasLocation) return null

        val countTagged = model.tagEmployees.size
        val localize = LocalizeFunc()
        val content = itemView.context
        // The result starts with subText when subText is non-empty. LocalizeHelper then appends
        // the localized phrase to this same builder.
        val followTagged = SpannableStringBuilder().apply {
            subText?.apply {
                if (isNotEmpty()) append(this)
            }
        }
        // nameIndex is 1-based. With two tagged employees, index 1 gives tagEmployees[0] and index
        // 2 gives tagEmployees[1]. Index 3, or a missing index (which defaults to 0 and becomes
        // -1), returns null.
        localize.name = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(t: LocalizeModel?): CharSequence? {
                val index = (t as? LocalizeModel)?.nameIndex ?: 0
                if (index - 1 in 0 until countTagged) {
                    val employee = model.tagEmployees.get(index-1)
                    return FeedHelper.employeeText(content, employee, employeeClick)
                }
                return null
            }
        }
        // The "others" text is built with otherEmployeeClick, so tapping it opens the full tagged
        // list through openOtherEmployees.
        localize.other = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(t: LocalizeModel?): CharSequence? {
                return FeedHelper.otherText(content, (t as? LocalizeModel)?.text, otherEmployeeClick)
            }
        }
        localize.feeling = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(t: LocalizeModel?): CharSequence? {
                return FeedHelper.buildFeelingSpan(content, model.feed.feelingType)
            }
        }
        localize.location = object : IFunction1<LocalizeModel?, CharSequence?> {
            override fun call(t: LocalizeModel?): CharSequence? {
                return ShareHelper.buildBoldSpan(model.feed.checkin?.name)
            }
        }
        // Gives the number of tagged people after the first one. With 4 tagged employees this
        // returns "3".
        localize.numberFormat = object : IFunction1<LocalizeModel?, String> {
            override fun call(t: LocalizeModel?): String {
                return (countTagged - 1).toString()
            }
        }

        // The template resource depends on which of feeling, location and tags are present and on
        // the tag count. Its placeholders are filled through the callbacks above.
        val resId = FeedHelper.getFeedSubResId(hasFeeling, hasLocation, hasTagged, countTagged)
        val source = ShareHelper.getString(itemView, resId)
        LocalizeHelper.localize(source, followTagged, localize)
        return followTagged
    }

    override fun bindData(model: FeedUIModel) {
        // A non-empty list of bundle employees marks the row as a bundle. That hides the profile
        // details, the text body and the counts.
        val hideProfile = model.bundleEmployees?.isNotEmpty() == true
        val content = model.feed.content

        // The announcement background takes precedence over the bundle background.
        val resBg: Int
        val allowComment = FeedHelper.allowComment(model.feed)
        val synced = model.feed.isSynced
        if(model.feed.isCompanyAnnouncement)
            resBg = R.drawable.bg_bottom_radius_4
        else if (hideProfile)
            resBg = R.drawable.bg_bundle_white
        else
            resBg = R.drawable.bg_round_white

        bindShareModel(model.share)

        // The full body text must be set before ellipsizeContent runs, because ellipsizeContent
        // shortens the text that is already in txtText.
        txtText.text = createSubText(model)
        mainView.setBackgroundResource(resBg)
        profileView.showEdited(model.feed.isPostEdited)
        profileView.bindData(model.feed.id, model.feed.groupId,
            createMainText(model),
            model.author,
            (model.feed.publishedDate ?: model.feed.createdOn),
            FeedHelper.isPostToEveryone(model.feed.privacyType),
            model.feed.isAutoGenerated || hideProfile)

        //Ellipsize text
        ellipsizeContent(model.feed)
        // Sub-holders that were not created are null, so these calls do nothing for them.
        photoHolder?.bindData(model)
        articleHolder?.bindData(model)
        articleGifHolder?.bindData(model)
        attachmentHolder?.bindData(model)
        thankCongratsHolder?.bindData(model)

        bindReaction(model.feed, hideProfile)
        reactionView?.bindReaction(model.reactions)

        // Only bundled rows get a 12dp top padding.
        mainView.setPadding(0, if (hideProfile) UIHelper.convertDpToPx(itemView, 12) else 0, 0, 0)
        // The post menu is shown only when actions are allowed, the current user is in memberIds,
        // and the row is not a bundle. It also needs the post to be either unsynced or allowed by
        // enableAction. For example, a synced shared post whose audience excludes the user and who
        // has no permissions gets no menu.
        profileView.toggleAction(model.allowAction
                && checkInGroup(AuthenticationStore.getUserId(), model.memberIds)
                && !hideProfile && (!synced || enableAction(model.feed)))

        // Posts that are not yet synced are drawn at half opacity.
        mainView.alpha = if (synced) 1f else 0.5f
        ShareHelper.visibleView(announceView, false)
        ShareHelper.visibleView(txtText, !StringHelper.isEmpty(content) && !hideProfile)
        // The offline label appears only for unsynced posts while the app is offline.
        ShareHelper.visibleView(txtOffline, !synced && !model.online)
        ShareHelper.visibleView(commentView, model.allowAction && allowComment)
    }

    private fun initReact() {
        // Because inflate attaches to mainContentView, it returns mainContentView itself, and the
        // lookups below search inside it.
        val contentView = LayoutInflater.from(itemView.context).inflate(R.layout.view_feed_react_detail, mainContentView)
        txtReact = contentView.findViewById(R.id.txtReact)
        likeView = contentView.findViewById(R.id.likeView)
        shareView = contentView.findViewById(R.id.shareView)
        imgReaction = contentView.findViewById(R.id.imgReaction)
        commentView = contentView.findViewById(R.id.commentView)
        txtReactCount = contentView.findViewById(R.id.txtReactCount)
        txtCommentCount = contentView.findViewById(R.id.txtCommentCount)
        reactActionView = contentView.findViewById(R.id.reactActionView)
        separateLineView = contentView.findViewById(R.id.separateLineView)
        reactionDetailView =contentView.findViewById(R.id.reactionDetailView)
        reactCollectionView = contentView.findViewById(R.id.reactCollectionView)
        reactionView = contentView.findViewById(R.id.reactionView)
        reactionView?.setShareElement(contentView.findViewById<View>(R.id.txtReactionHint) as TextView,
                contentView.findViewById<View>(R.id.imgReactView) as ImageView,
                contentView.findViewById<View>(R.id.imgReactViewHolder) as ImageView)

        // Unsynced posts ignore the tap. Otherwise the tap toggles: an existing own reaction is
        // deleted by its type, and no reaction adds a thumbs-up.
        likeView?.setOnClickListener {
            val item = model?.feed ?: return@setOnClickListener
            if(!item.isSynced) return@setOnClickListener

            if(reaction != null) {
                DeleteReactAction(item.groupId, item.id, reaction?.reactionType).start()
            } else {
                UpdateReactAction(item.groupId, item.id, ReactionType.ThumbsUp.toString()).start()
            }
        }
        // This is active only after a long press on a synced post. Move events steer the reaction
        // picker. Release or cancel ends the pick, sends the chosen reaction and tells
        // likeTouchAction that picking stopped.
        likeView?.setOnTouchListener { _, event ->
            if (startReact && model?.feed?.isSynced == true) {
                when (event.action) {
                    MotionEvent.ACTION_MOVE -> reactionView?.touchMoveEvent(event.x, event.y)
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP -> {
                        startReact = false
                        reactionView?.react { Reaction ->
                            showReactAnimation = true
                            UpdateReactAction(model?.feed?.groupId, model?.feed?.id, Reaction).start()
                        }
                        likeTouchAction?.call(false)
                    }
                }
            }
            startReact
        }
        shareView?.setOnClickListener {
            SocialItemHelper.sharePost(itemView.context, model?.feed?.id ?: return@setOnClickListener)
        }
        // A null model passes both checks, because they compare against false. Returning true
        // marks the long click as handled.
        likeView?.setOnLongClickListener {
            if (model?.allowAction != false && model?.feed?.isSynced != false) {
                startReact = true
                reactionView?.startReact()
                likeTouchAction?.call(startReact)
            }
            true
        }

        reactCollectionView?.setOnClickListener {
            ReactionDetailsActivity.startActivity(itemView.context, model?.feed?.id ?: return@setOnClickListener)
        }
        commentView?.setOnClickListener { viewDetail(true) }
    }

    /**
     * True when a photo, article or GIF-article sub-holder was created for this row.
     */
    protected fun hasFooter(): Boolean {
        return photoHolder != null
                || articleHolder != null
                || articleGifHolder != null
    }

    /**
     * Used on the nested shared-post holder. It hides its menu and, when its layout params support
     * margins, sets 1dp left and right margins.
     */
    private fun hideActionMenu() {
        profileView.toggleAction(false)
        (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            val margin = UIHelper.convertDpToPx(itemView, 1)
            leftMargin = margin
            rightMargin = margin
        }
    }

    /**
     * Clears the previous shared holder's header and footer views and hides its menu before a new
     * holder replaces it.
     */
    private fun removeAllSubViews() {
        headerView.removeAllViews()
        footerView.removeAllViews()
        profileView.toggleAction(false)
    }

    /**
     * Posts already marked expanded keep their full text. The "read more" action restores the full
     * text and sets isExpanded on the feed item, so later binds of the same item are not shortened
     * again.
     */
    private fun ellipsizeContent(feed: FeedItem) {
        if (feed.isExpanded) return

        val textReadMore = itemView.resources.getString(R.string.readmore)
        FeedHelper.ellipsizeText(txtText, textReadMore, object : IAction1<View> {
            override fun call(t: View?) {
                model?.apply { txtText.text = createSubText(this) }
                feed.isExpanded = true
            }
        })
    }

    /**
     * Does nothing when there is no shared post or no nested container (no hasShare flag).
     * Otherwise it builds a fresh holder for the shared post's view type on each bind, binds it,
     * and strips its actions.
     */
    private fun bindShareModel(model: FeedUIModel?) {
        if (model == null) return

        val relatedView = relatedView ?: return
        shareHolder?.removeAllSubViews()

        val type = FeedHelper.getViewType(model)
        shareHolder = FeedHelper.getViewHolder(relatedView, type, false)
        shareHolder?.bindModel(model)
        shareHolder?.bindData(model)
        shareHolder?.hideActionMenu()
    }

    /**
     * Only synced posts open the detail screen. The expanded state and whether to start on adding
     * a comment are passed along.
     */
    fun viewDetail(addComment: Boolean = false) {
        val item = model?.feed  ?: return
        if (item.isSynced) {
            CommentListActivity.startActivity(itemView.context,
                    item.groupId, item.id, true, item.isExpanded, addComment,
                    false, item.isPending, false)
        }
    }

    protected open fun openOtherEmployees() {
        val employees = model?.feed?.taggedEmployees
        if (employees?.isNotEmpty() == true) {
            TaggedPeopleListActivity.startActivity(itemView.context, employees.toTypedArray())
        }
    }

    /**
     * The search highlight runs before the suffix is appended, so it sees only the author text.
     */
    protected fun createMainText(model: FeedUIModel): CharSequence {
        return SpannableStringBuilder().apply {
            append(employeeText(model))
            ShareHelper.buildSearchSpan(this, model.search, searchColor)
            getSubString(model)?.apply {
                append(this)
            }
        }
    }

    protected open fun employeeText(model: FeedUIModel): CharSequence? {
        return FeedHelper.employeeText(itemView.context, model.author, employeeClick)
    }

    /**
     * A null member list counts as membership. bindData calls this with the logged-in user's id.
     */
    private fun checkInGroup(authorId: String, memberIds: List<String>?): Boolean {
        return memberIds == null || memberIds.contains(authorId)
    }

    open protected fun createSubText(model: FeedUIModel): CharSequence? {
        return FeedHelper.buildContentSpan(itemView.context,
                model.feed.mentions,
                model.feed.content,
                model.search,
                searchColor,
                employeeClick)
    }

    /**
     * Posts that are not shares, and shares whose audience includes the current employee, always
     * allow actions. Other shares need at least one of the delete, analytics or comment-setting
     * permissions.
     */
    private fun enableAction(feed: FeedItem): Boolean {
        if (feed.sharedPost == null || feed.sharedPost?.isCurrentEmployeeAudience == true) {
            return true
        }
        if (feed.postPermissions?.canDelete == true
            || feed.postPermissions?.canViewAnalytic == true
            || feed.settingsPermissions?.canUpdateAreCommentsEnabledSetting == true) {
            return true
        }

        return false
    }

    /**
     * The holder is reused for other posts, so the own reaction and the reaction icons are cleared
     * before each bind.
     */
    private fun bindReaction(feed: FeedItem, hideProfile: Boolean) {
        val hasComment = feed.commentCount > 0
        val hasReaction = feed.totalReactionCount > 0
        reaction = null
        reactCollectionView?.removeAllViews()
        txtCommentCount?.text = feed.commentCount.toString()
        txtReactCount?.text = feed.totalReactionCount.toString()

        if (!CollectionHelper.isEmpty(feed.assignedReactions)) {
            val reactionSize = UIHelper.convertDpToPx(itemView, 20)
            val margin = UIHelper.convertDpToPx(itemView, 4)
            feed.assignedReactions?.apply {
                var index = 0
                // Reactions are sorted by count, highest first, and only the first three get
                // icons. With counts 5, 2, 9 and 1, the icons show 9, 5 and 2. The own reaction is
                // searched across all of them, not only the top three.
                sortedWith(Comparator { first, second -> second.count - first.count })
                        .forEach {
                    if (it.isReactedByLoggedInUser) {
                        reaction = it
                    }
                    if (index++ < 3) {
                        val reactInfo = FeedHelper.getReactInfo(itemView.context, it.reactionType)
                        val imgView = SocialUIHelper.getReactImageView(itemView.context, reactInfo.second, reactionSize, 0, margin)
                        reactCollectionView?.apply {
                            addView(imgView)
                        }
                    }
                }
            }
        }

        // When the user has reacted, the button shows that reaction's label and icon in the
        // primary color. Otherwise it shows the default Like label, the unlike icon and the
        // secondary text color.
        val current = reaction
        if (current != null) {
            val reactInfo = FeedHelper.getReactInfo(itemView.context, current.reactionType)
            txtReact?.text = reactInfo.first
            imgReaction?.setImageResource(reactInfo.second)
            txtReact?.setTextColor(ShareHelper.getColor(itemView.context, R.color.colorPrimary))
        } else {
            txtReact?.text = itemView.resources.getString(R.string.Like)
            imgReaction?.setImageResource(R.drawable.ic_unlike)
            txtReact?.setTextColor(ShareHelper.getColor(itemView.context, R.color.text_second_color))
        }
        // Bundled rows hide both counts.
        ShareHelper.visibleView(txtReactCount, !hideProfile && hasReaction)
        ShareHelper.visibleView(txtCommentCount, !hideProfile && hasComment)

        ShareHelper.visibleView(reactionDetailView, !hideProfile && hasReaction || hasComment)
    }

    fun setLikeOnTouchAction(action: IAction1<in Boolean>?) {
        this.likeTouchAction = action
    }

    /**
     * Empty by default. It is passed to the bundle screen when a bundled row is tapped.
     */
    protected open fun bundleTitle(): String {
        return ""
    }
}
