/*
 * Shows a paged news feed in one of three modes: the general feed, the company feed, or a single
 * channel's feed, chosen by the constructor arguments. The current FeedFilter lives in the
 * `filter` field and is pushed through filterSubject. Each filter change also starts a
 * SyncFeedAction, and obsSource turns the subject, network state and, for channels, channel info
 * into the list. On resume the fragment subscribes to group, pending-count and channel-info
 * streams that feed channelSubject and pendingCountSubject, and it drops them on pause.
 * onAfterInitView assigns the lateinit views, dialogs and filterSubject, so it must run before any
 * filter update.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.BehaviorSubject

import java.util.ArrayList

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.android.framework.helper.LogHelper
import drataren.workmates.R
import drataren.workmates.group.action.GetPendingCountAction
import drataren.workmates.group.business.GroupHelper
import drataren.workmates.group.store.GroupUISource
import drataren.workmates.group.store.SyncGroupColor
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.channel.model.ChannelInfoModel
import drataren.workmates.kotlin.channel.store.ChannelHelper
import drataren.workmates.kotlin.feed.action.SyncFeedAction
import drataren.workmates.kotlin.feed.model.FeedFilter
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.holder.ChannelHeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.FooterViewHolder
import drataren.workmates.kotlin.feed.ui.holder.HeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LoadingFeedHolder
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.setting.business.SettingHelper
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.business.ShareHelper
import drataren.workmates.shared.ui.scrolling.DetectScrollRecyclerView
import drataren.workmates.shared.ui.view.HeaderFilterView
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.list.PeopleFilterDialog
import drataren.workmates.social.timeline.ui.list.PostFilterDialog
import drataren.workmates.social.timeline.ui.list.SocialActionMenu
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView

import rx.Subscription

/**
 * With isCompany false and channelId null this is the general feed, with its own header and filter
 * bar; setting either one hides both, pads the list and uses the channel-style header row.
 */
class FilterFeedFragment(private val isCompany: Boolean = false, private val channelId: String? = null) : PagingListFragment<FeedUIModel, PagingViewHolder<FeedUIModel>>(true) {
    private lateinit var actionMenu: SocialActionMenu
    private lateinit var filterView: HeaderFilterView
    private lateinit var peopleFilterDialog: PeopleFilterDialog
    private lateinit var postFilterDialog: PostFilterDialog
    private lateinit var mainView: ViewGroup
    private lateinit var txtDescription: TextView
    /**
     * Created in onAfterInitView and seeded with the filter at that moment, so obsSource and
     * updateFilter must not run before it.
     */
    private lateinit var filterSubject: BehaviorSubject<FeedFilter>
    /**
     * Starts at 0 so the combineLatest in addDataInfo can emit as soon as channelSubject gets its
     * first value, even before a pending count arrives.
     */
    private val pendingCountSubject = BehaviorSubject.createDefault(0)
    /**
     * These three subscriptions are opened in onFragmentResume and cancelled in onFragmentPause,
     * so each resume replaces them.
     */
    private var channelSub: Subscription? = null
    private var pendingCountSub: Subscription? = null
    private var channelInfoSub: Subscription? = null
    private var channelHeaderHolder: ChannelHeaderViewHolder? = null
    private var headerHolder: HeaderViewHolder? = null
    private var footerHolder: FooterViewHolder? = null

    private var headerRightAction: IAction0? = null
    private var headerLeftAction: IAction0? = null
    /**
     * Kept so a count set before the header is configured can still be shown when onAfterInitView
     * sets up the badge.
     */
    private var notificationCount = 0
    /**
     * Set by setFilterTypes and consumed once on the next resume, where the stored types are
     * applied.
     */
    private var hasPostTypes = false

    /**
     * Index 0 is the post-type filter and index 1 the people filter; the item listener and the
     * clear/set calls rely on this order.
     */
    private val filterSource = arrayOf(HeaderFilterView.Filter("Post Types", true), HeaderFilterView.Filter("Posted By", true))

    private var filter = FeedFilter()

    /**
     * Has no initial value, so the channel feed source and the channel header wait for the first
     * channel info.
     */
    private val channelSubject = BehaviorSubject.create<ChannelInfoModel>()

    override fun getViewResId(): Int {
        return R.layout.fragment_filter_feed
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncFeedAction
    }

    override fun onSyncNext() {
        sync(SyncType.MORE)
    }

    override fun onBackAction() {
        UIHelper.setVisibility(filterView, false)
    }

    override fun onSwipeRefresh() {
        sync(SyncType.LATEST)
    }

    /**
     * Only the subscriptions opened in onFragmentResume are cancelled here; the BehaviorSubjects
     * keep their last values for the next resume.
     */
    override fun onFragmentPause() {
        super.onFragmentPause()
        channelSub?.unsubscribe()
        channelInfoSub?.unsubscribe()
        pendingCountSub?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()

        // Applies types that setFilterTypes stored earlier: it pushes and syncs the filter,
        // updates the "Post Types" label and shows the filter bar. The flag is cleared first, so
        // this happens once.
        if (hasPostTypes) {
            hasPostTypes = false
            updateFilter(filter)
            updatePostTypes(filter.types)
            UIHelper.setVisibility(filterView, true)
        }
        // A CHANGED sync runs on every resume with the current filter, after any pending types
        // were applied above.
        sync(SyncType.CHANGED)

        // The company id for the company feed, otherwise channelId; in the general feed this is
        // null, so the pending-count and channel-info work below is skipped.
        val groupId = if (isCompany) {
            GroupHelper.getCompanyId()
        } else {
            channelId
        }

        channelSub = GroupUISource().groups(true)?.subscribe({
            ChannelHelper.updateChannels(resources, it)
        }, {
            LogHelper.error(it)
        })
        if (groupId != null) {
            // Starts a refresh of the pending-post count, while obsGroupInfo delivers the stored
            // value; null models are skipped rather than reset to zero.
            GetPendingCountAction(groupId).start()

            pendingCountSub = GroupHelper.obsGroupInfo(groupId).subscribe({ model ->
                if (model != null) pendingCountSubject.onNext(model.pendingPostCount)
            }, {
                LogHelper.error(it)
            })
            channelInfoSub = GroupUISource().group(groupId).subscribe({
                // A fresh model is built on each emission. When the group is missing, a model with
                // an empty member list and default flags is still emitted.
                val channelInfoModel = ChannelInfoModel()

                it?.group?.memberList?.forEach {
                    channelInfoModel.memberIds.add(it.memberId)
                }

                if (it?.group != null) {
                    channelInfoModel.allowPost = it.allowPost()
                    channelInfoModel.type = it.group.privacyType
                    channelInfoModel.isModerator = it.isModerator
                    channelInfoModel.isChannelAdmin = it.isChannelAdmin
                    channelInfoModel.isIncludeUser = it.isIncludeCurrentUser
                }

                channelSubject.onNext(channelInfoModel)
            }, {
                LogHelper.error(it)
            })
        }
    }

    override fun onSearchClickAction() {
        // The filter bar is reopened only when the filter view reports an active filter.
        if (filterView.hasFilter()) {
            UIHelper.setVisibility(filterView, true)
        }
    }

    /**
     * Clears both dialogs and installs a blank filter; createNewFilter(true) copies nothing, so
     * types, search and scopes are all dropped before updateFilter syncs and emits.
     */
    private fun onAfterInitViewReset(){
        peopleFilterDialog.clearFilter()
        postFilterDialog.clearFilter()

        filter = createNewFilter(true)

        updateFilter(filter)
    }

    override fun onAfterInitView(view: View) {
        // For this tenant the post-type filter item is hidden and the general feed gets no header
        // row.
        val isKudosTenant = SettingHelper.isKudosTenant(SettingStore.instance.settingsModel.tenant)

        headerView?.showSearch(true)
        headerView?.setTitle(getString(R.string.news_feed))
        actionMenu = view.findViewById(R.id.actionMenu)
        filterView = view.findViewById(R.id.headerFilterView)
        txtDescription = view.findViewById(R.id.txtDescription)

        actionMenu.setOverlayViews(arrayOf(view.findViewById<ViewGroup>(R.id.overlayView)))
        mainView = view.findViewById(R.id.mainView)
        emptyView = view.findViewById(R.id.emptyView)
        txtOffline = view.findViewById(R.id.txtOffline)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        val loadingView = view.findViewById<View>(R.id.placeLoadingView)
        loadingHolder = LoadingFeedHolder(loadingView)
        // The placeholder loading view is shown from the start, until the list's data arrives.
        loadingHolder?.toggleLoading(true)

        filterView.bindFilter(filterSource)
        filterView.setResetListener {
            onAfterInitViewReset()
        }

        // Position 0 opens the post dialog preselected with the current types, and position 1
        // opens the people dialog with the current scopes. The dialogs are created below, but they
        // are only read when an item is tapped.
        filterView.setItemListener { position, menu ->
            if(position == 0) {
                postFilterDialog.selectFilters(filter.types)
                postFilterDialog.show()
            }
            if(position == 1) {
                peopleFilterDialog.selectFilters(filter.scopes)
                peopleFilterDialog.show()
            }
        }

        filterView.showFilter(0, !isKudosTenant)
        postFilterDialog = PostFilterDialog(context)
        peopleFilterDialog = PeopleFilterDialog(context)

        // Seeding with `filter` means the first subscriber sees the default or reset filter
        // immediately.
        filterSubject = BehaviorSubject.createDefault(filter)
        // For company or channel feeds the header and filter bar are hidden. The list gets 48dp of
        // top padding with clipToPadding off, so items scroll under that area, and the action menu
        // is raised 80dp.
        if (view is ViewGroup && (isCompany || channelId != null)) {
            view.clipToPadding = false
            actionMenu.setGroupId(channelId)
            UIHelper.setVisibility(headerView, false)
            UIHelper.setVisibility(filterView, false)
            mainView.setPadding(0, UIHelper.convertDpToPx(view, 48), 0, 0)
            val layoutParams = actionMenu.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.bottomMargin = UIHelper.convertDpToPx(view, 80)
            }
        }

        // Replaces only the types and keeps the search and scopes through createNewFilter. For
        // example, three selected keys set the index-0 label to getFilterMenuText("Post Types",
        // 3), and an empty selection clears the label.
        postFilterDialog.setApplyListener {
            val filterItems = postFilterDialog.filterKeys
            if (filterItems.isEmpty()) {
                filterView.clearCurrentFilter(0)
            } else {
                val filterName = ShareHelper.getFilterMenuText(filterSource[0].text, filterItems.size)
                filterView.setCurrentFilter(0, filterName)
            }

            filter = createNewFilter()
            filter.updateTypes(filterItems)

            updateFilter(filter)
        }

        // Same flow as the post dialog, but for scopes at index 1; the types and search are
        // carried over.
        peopleFilterDialog.setApplyListener {
            val filterItems = peopleFilterDialog.filterKeys
            if (filterItems.isEmpty()) {
                filterView.clearCurrentFilter(1)
            } else {
                val filterName = ShareHelper.getFilterMenuText(filterSource[1].text, filterItems.size)
                filterView.setCurrentFilter(1, filterName)
            }

            filter = createNewFilter()
            filter.updateScopes(filterItems)

            updateFilter(filter)
        }

        actionMenu.setKudosTenant(isKudosTenant)
        actionMenu.setTimeOffEnabled(SettingStore.instance.isTimeOffEnabled)

        // The general feed gets HeaderViewHolder unless the tenant flag is set, and company and
        // channel feeds get ChannelHeaderViewHolder. Every mode gets the loading footer.
        if (adapter is FeedAdapter) {
            if (!isCompany && channelId == null) {
                if (!isKudosTenant) {
                    val headView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_channel_header, recyclerView as ViewGroup, false)
                    headerHolder = HeaderViewHolder(headView)
                    headerHolder?.let { (adapter as FeedAdapter).setHeaderHolder(it) }
                }
            } else {
                val headerView = LayoutInflater.from(recyclerView.context).inflate(R.layout.channel_feed_header_view, recyclerView as ViewGroup, false)
                channelHeaderHolder = ChannelHeaderViewHolder(channelId, headerView)
                channelHeaderHolder?.let { (adapter as FeedAdapter).setHeaderHolder(it) }
            }

            val footerView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_loading_item, recyclerView as ViewGroup, false)
            // The footer tracks whether this feed's data in FeedStore has more items, and reads
            // false when there is no data yet for this isCompany/channelId pair.
            footerHolder = FooterViewHolder(footerView, StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map {
                val currentData = it.getData(isCompany, channelId)
                currentData?.hasMoreItems ?: false
            })

            footerHolder?.let { (adapter as FeedAdapter).setFooterHolder(it) }
        }

        val itemAnimator = recyclerView.itemAnimator
        val scrollHeight = UIHelper.getScrollFABHeight(actionMenu)

        if (itemAnimator is SimpleItemAnimator) {
            // Turning change animations off means item updates rebind in place instead of
            // cross-fading.
            itemAnimator.supportsChangeAnimations = false
        }

        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 8)))
        recyclerView.addOnScrollListener(DetectScrollRecyclerView(scrollHeight, actionMenu))
        SyncGroupColor().start()

        // The notification badge appears only when the home page is not shown. The click reads
        // headerRightAction at tap time, so setHeaderAction can be called after this setup.
        if (!SettingHelper.showHomePage(SettingStore.instance.settingsModel)) {
            headerView?.showNotification(true)
            headerView?.updateBadge(notificationCount)
            headerView?.setNotificationAction(object : IAction0 {
                override fun call() {
                    headerRightAction?.call()
                }
            })
        }
    }

    /**
     * Only the search text changes; types and scopes are copied from the previous filter.
     */
    override fun onSearchChangedAction(value: String?) {
        filter = createNewFilter()
        filter.updateSearch(value)

        updateFilter(filter)
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)

        headerHolder?.let { list.add(it.dataInfo) }
        footerHolder?.let { list.add(it.dataInfo) }

        // The channel header combines the latest channel info with the latest pending count and
        // writes the count into the model. For example, a pending count of 2 gives pendingCount =
        // 2 on the model. The action menu shows for the company feed or when posting is allowed,
        // and the empty text depends on whether the user is a member.
        if (channelHeaderHolder != null) {
            list.add(object : DataInfo<ChannelInfoModel>() {
                override fun source(): Observable<ChannelInfoModel> {
                    return Observable.combineLatest(channelSubject.hide(), pendingCountSubject.hide(), BiFunction { model: ChannelInfoModel, total: Int ->
                        model.pendingCount = total
                        model
                    })
                }

                override fun onData(data: ChannelInfoModel) {
                    channelHeaderHolder?.bindChannelInfo(data)
                    UIHelper.setVisibility(actionMenu, isCompany || data.allowPost)

                    val description = if (data.isIncludeUser) R.string.in_group_feed_empty else R.string.out_group_feed_empty
                    txtDescription.text = getResources().getString(description)
                }
            })
        }
    }

    override fun obsSource(): Observable<Collection<FeedUIModel>>? {
        val employee = AuthStore.instance.employee

        // The company feed id is routed to the plain feed source; any other channel id also needs
        // channelSubject, so it waits for channel info.
        return if (channelId == null || GroupHelper.isCompanyFeed(channelId)) {
            FeedHelper.obsFeedUI(employee, isCompany, filterSubject.hide(), networkSubject.hide())
        } else {
            FeedHelper.obsChannelFeedUI(employee, channelId, filterSubject.hide(), channelSubject.hide(), networkSubject.hide())
        }
    }

    override fun createAdapter(): DetectRecyclerAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>> {
        // The adapter reports whether the list should intercept touches. This only applies when
        // the RecyclerView is a ReactRecyclerView, and null is treated as false.
        return FeedAdapter(object : IAction1<Boolean> {
            override fun call(t: Boolean?) {
                val view = recyclerView
                if (view is ReactRecyclerView) {
                    view.setInterceptOnTouch(t ?: false)
                }
            }
        })
    }

    /**
     * This always syncs with the `filter` field, not with any value passed to updateFilter.
     */
    private fun sync(type: SyncType){
        SyncFeedAction(type, filter, channelId, isCompany).start()
    }

    /**
     * Marks the list unsynced, starts a LATEST sync and then emits the value. Every caller assigns
     * the field first, so the synced filter and the emitted one are the same object.
     */
    private fun updateFilter(value: FeedFilter) {
        isSynced = false
        sync(SyncType.LATEST)

        isSearch = value.isSearch
        filterSubject.onNext(value)
    }

    /**
     * Mirrors the label logic of the post apply listener, for types set from outside through
     * setFilterTypes.
     */
    private fun updatePostTypes(filterItems: List<String>){
        if (filterItems.isEmpty()) {
            filterView.clearCurrentFilter(0)
        } else {
            val filterName = ShareHelper.getFilterMenuText(filterSource[0].text, filterItems.size)
            filterView.setCurrentFilter(0, filterName)
        }
    }

    /**
     * Returns a new FeedFilter rather than changing the current one, so the instance already
     * emitted on filterSubject is not changed by the next update call. With isNew true the filter
     * starts empty.
     */
    private fun createNewFilter(isNew: Boolean = false) = FeedFilter().also {
        if (!isNew) {
            it.updateTypes(filter.types)
            it.updateSearch(filter.search)
            it.updateScopes(filter.scopes)
        }
    }

    /**
     * Stores the count so it survives until the header is set up, and updates the badge right away
     * if the header exists.
     */
    fun updateNotification(count: Int) {
        notificationCount = count
        headerView?.updateBadge(count)
    }

    /**
     * Only stores the types and sets the flag; nothing is synced or emitted until the next
     * onFragmentResume applies them.
     */
    fun setFilterTypes(filterItems: List<String>){
        filter = createNewFilter()
        filter.updateTypes(filterItems)
        hasPostTypes = true
    }

    /**
     * A duration of 0 moves the action menu immediately by the given offset, so it follows the
     * scroll without lagging.
     */
    fun scrollChanged(verticalOffset: Int) {
        actionMenu.animate().setDuration(0).translationY(verticalOffset.toFloat())
    }

    /**
     * The right action is the one invoked by the notification button set up in onAfterInitView.
     */
    fun setHeaderAction(leftAction: IAction0?, rightAction: IAction0?) {
        headerLeftAction = leftAction
        headerRightAction = rightAction
    }
}
