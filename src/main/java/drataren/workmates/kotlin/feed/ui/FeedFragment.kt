/*
 * Shows a paged feed list in one of two modes, chosen by whether employeeId is set in the
 * constructor. With an employee ID it shows that employee's feed from FeedHelper and hides the
 * back header. It also adds a header and a loading footer tied to the store's hasMore flag, and
 * starts SyncEmployeeFeedAction on resume, refresh and next page. Without one it builds the posts
 * of a single bundle by combining the feed, employee, organization and setting store states with
 * the search text typed in the back header. setTitle and setBackAction may be called before the
 * view exists; their values are applied once onAfterInitView runs.
 */
package drataren.workmates.kotlin.feed.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.home.ui.BackHeaderView
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.feed.action.SyncEmployeeFeedAction
import drataren.workmates.kotlin.feed.model.FeedItem
import drataren.workmates.kotlin.feed.model.FeedUIModel
import drataren.workmates.kotlin.feed.store.FeedHelper
import drataren.workmates.kotlin.feed.store.FeedStore
import drataren.workmates.kotlin.feed.ui.holder.EmptyHeaderViewHolder
import drataren.workmates.kotlin.feed.ui.holder.FooterViewHolder
import drataren.workmates.kotlin.feed.ui.holder.LoadingFeedHolder
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.setting.store.SettingStore
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.timeline.ui.reaction.ReactRecyclerView

class FeedFragment(private val employeeId: String? = null, private val channelId: String? = null, private val bundleId: String? = null) : PagingListFragment<FeedUIModel, PagingViewHolder<FeedUIModel>>() {
    private lateinit var mainView: ViewGroup
    private var title: String? = ""
    /**
     * Created in onAfterInitView with an empty default, so the combined bundle stream can emit
     * before anything is typed. Bundle-mode obsSource reads it, so it must exist by then.
     */
    private lateinit var filterSubject: BehaviorSubject<String>
    private var backHeaderView: BackHeaderView? = null
    private var backAction : IAction0? = null
    private var headerHolder: EmptyHeaderViewHolder? = null
    private var footerHolder: FooterViewHolder? = null
    /**
     * Only employee mode loads more pages; bundle mode starts no sync here.
     */
    override fun onSyncNext() {
        super.onSyncNext()
        if (employeeId != null) {
            SyncEmployeeFeedAction(employeeId, false).start()
        }
    }

    /**
     * Employee mode only. It passes a third true argument that the resume sync does not pass.
     */
    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        if (employeeId != null) {
            SyncEmployeeFeedAction(employeeId, true, true).start()
        }
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        if (employeeId != null) {
            SyncEmployeeFeedAction(employeeId, true).start()
        }
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        mainView = view.findViewById(R.id.mainView)
        filterSubject = BehaviorSubject.createDefault("")
        backHeaderView = view.findViewById(R.id.backHeaderView)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        emptySearchView = view.findViewById(R.id.emptySearchView)
        loadingHolder = LoadingFeedHolder(view.findViewById(R.id.placeLoadingView))
        // Bundle mode starts as synced. Employee mode below sets this back to false and shows the
        // loading placeholder.
        isSynced = true
        backHeaderView?.setTitle(title)
        backHeaderView?.showSearch(true)
        // The back header is visible only in bundle mode.
        UIHelper.setVisibility(backHeaderView, employeeId == null)
        if (view is ViewGroup && employeeId != null) {
            isSynced = false
            view.clipToPadding = false
            loadingHolder?.toggleLoading(true)
            UIHelper.setVisibility(backHeaderView, false)
            // mainView gets 48 dp of top padding, and clipToPadding is turned off on the root
            // view.
            mainView.setPadding(0, UIHelper.convertDpToPx(view, 48), 0, 0)
            val adapter = adapter
            // createAdapter always returns a FeedAdapter, so the header and footer are attached
            // whenever employeeId is set.
            if (adapter is FeedAdapter) {
                val layout = FrameLayout(view.context)
                layout.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                headerHolder = EmptyHeaderViewHolder(layout)
                adapter.setHeaderHolder(headerHolder!!)
                val footerView = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_loading_item, recyclerView, false)
                // Maps FeedStore state to this employee's hasMore flag, with false when the map
                // has no entry. The observable is null if FeedStore is missing.
                val observable = StoreFactory.getStore(FeedStore::class.java)?.obsState()?.map { state -> state.employeeFeedMap[employeeId]?.hasMore ?: false }
                footerHolder = FooterViewHolder(footerView, observable)
                adapter.setFooterHolder(footerHolder!!)
            }
        }
        val itemAnimator = recyclerView.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // Turning off change animations lets updated items redraw in place without
            // RecyclerView's cross-fade.
            itemAnimator.supportsChangeAnimations = false
        }
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 8)))

        backHeaderView?.setBackAction{
            backAction?.call()
        }

        // Any non-empty text marks the list as a search. Each text is pushed into filterSubject,
        // which makes combineLatest in obsBundleFeed rebuild the list.
        backHeaderView?.setSearchChangedAction { text ->
            isSearch = !StringHelper.isEmpty(text)
            filterSubject.onNext(text)
        }

    }


    protected override fun getViewResId(): Int {
        return R.layout.fragment_feed
    }

    /**
     * The footer's DataInfo is added only when a footer exists, which happens only in employee
     * mode.
     */
    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        if (footerHolder != null) {
            list.add(footerHolder!!.dataInfo)
        }
    }

    /**
     * Only SyncEmployeeFeedAction counts as this list's sync action.
     */
    protected override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncEmployeeFeedAction
    }

    protected override fun obsSource(): Observable<Collection<FeedUIModel>>? {
        if (employeeId != null) {
            return FeedHelper.obsEmployeeFeedUI(employeeId)
        }
        val obsFilter = filterSubject.hide()
        return obsBundleFeed(obsFilter)
    }

    protected override fun createAdapter(): DetectRecyclerAdapter<FeedUIModel, PagingViewHolder<FeedUIModel>> {
        // The like action turns touch interception on the ReactRecyclerView on or off. A null
        // value is treated as false.
        return FeedAdapter(object : IAction1<Boolean> {
            override fun call(t: Boolean?) {
                val view = recyclerView
                if (view is ReactRecyclerView) {
                    (view as ReactRecyclerView).setInterceptOnTouch(t ?: false)
                }
            }
        })
    }

    /**
     * Returns null if the feed, organization or employee store is missing. combineLatest emits
     * once every source has emitted, then rebuilds the list on any change.
     */
    private fun obsBundleFeed(obsFilter: Observable<String>): Observable<Collection<FeedUIModel>>? {
        val settingStore = SettingStore.instance
        val obsSetting = settingStore.obsState()
        val feedStore = StoreFactory.getStore(FeedStore::class.java)
        val obsFeed = feedStore?.obsState()
        val organizationStore = StoreFactory.getStore(OrganizationStore::class.java)
        val obsOrganization = organizationStore?.obsState()
        val employeeStore = StoreFactory.getStore(EmployeeStore::class.java)
        val obsEmployee = employeeStore?.obsState()

        if (obsFeed == null || obsOrganization == null || obsEmployee == null) {
            return null
        }

        return Observable.combineLatest(obsFeed, obsEmployee, obsOrganization, obsFilter, obsSetting,
            { feedState, employeeState, orgState, filter, setting ->
                val result: MutableList<FeedUIModel> = java.util.ArrayList()
                // Looks in the channel's feed when channelId is set, otherwise in the main feed.
                // If the bundle is not found there, both feedData and feedItem switch to
                // companyFeed.
                var feedData = if (channelId != null) feedState.channelFeedMap[channelId] else feedState.mainFeed
                var feedItem: FeedItem? = feedData?.getFeedById(bundleId)
                val isNameBolded = setting.settings.tenant?.isWorkmatesStaticPostStyleEnabled ?: false
                if (feedItem == null) {
                    feedData = feedState.companyFeed
                    feedItem = feedData?.getFeedById(bundleId)
                }
                if (feedData != null && feedItem != null) {
                    // Member IDs are resolved against the same feedData that held the bundle. IDs
                    // not found there are skipped, and the rest keep the order of bundleIds.
                    for (id in feedItem.bundleIds ?: ArrayList()) {
                        val item = feedData.getFeedById(id) ?: continue
                        val model = FeedUIModel(item, filter, isNameBolded)
                        val hasEmployee = model.updateEmployee(employeeState.employeeMap, feedState, orgState)
                        // An item is kept only when its author resolved and matches the filter.
                        // For example, with filter "" an item is dropped only if updateEmployee
                        // returned false or filterEmployee rejects the empty filter.
                        if (hasEmployee && EmployeeHelper.filterEmployee(model?.author, filter!!)) {
                            result.add(model)
                        }
                    }
                }
                result
            })
    }




    /**
     * Stores the title for onAfterInitView and also updates the header if it already exists.
     */
    fun setTitle(title: String?) {
        this.title = title
        backHeaderView?.setTitle(title)
    }

    /**
     * Read when the header's back button is tapped; while this is null, tapping does nothing.
     */
    fun setBackAction(action :IAction0){
        backAction = action
    }
}
