/*
 * Shows a paged list of kudos leaders, either the monthly or the all-time ranking depending on
 * isMonth. Loading the next page, swipe-to-refresh and resume each start a SyncKudosLeaderAction
 * with the matching SyncType. isSyncAction only accepts actions whose isMonth matches, so a
 * monthly and an all-time instance ignore each other's syncs. Rows come from
 * HomeHelper.obsKudosLeaderByType, and onAfterInitView sets up the empty state, the loading holder
 * and a footer driven by HomeStore's items-left count.
 */
package drataren.workmates.kotlin.kudos.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.ui.EmployeeAdapter
import drataren.workmates.kotlin.home.action.SyncKudosLeaderAction
import drataren.workmates.kotlin.home.store.HomeHelper
import drataren.workmates.kotlin.home.store.HomeStore
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.holder.FooterViewHolder
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.ui.LoadingWalletTransHolder
import drataren.workmates.shared.utilities.UIHelper

/**
 * The default false selects the all-time ranking.
 */
class KudosLeaderFragment(private val isMonth: Boolean = false): PagingListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {
    /**
     * Set only when the adapter is an EmployeeAdapter. It stays null otherwise, and addDataInfo
     * then adds nothing for it.
     */
    private var footerHolder: FooterViewHolder<EmployeeUIModel>? = null

    /**
     * MORE asks for the next page of the same ranking.
     */
    override fun onSyncNext() {
        super.onSyncNext()
        SyncKudosLeaderAction(isMonth, SyncType.MORE).start()
    }

    /**
     * LATEST reloads from the top after a pull-to-refresh.
     */
    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        SyncKudosLeaderAction(isMonth, SyncType.LATEST).start()
    }

    /**
     * CHANGED runs on every resume, so returning to the screen re-syncs this ranking.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncKudosLeaderAction(isMonth, SyncType.CHANGED).start()
    }

    override fun getViewResId(): Int {
        return R.layout.view_list_fragment
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)

        val loadingView: View = view.findViewById(R.id.loadingView)
        this.loadingHolder = LoadingWalletTransHolder(loadingView)

        val imgEmpty = emptyView?.findViewById<ImageView?>(R.id.imgEmpty)
        val txtEmptyText = emptyView?.findViewById<TextView?>(R.id.txtEmptyText)
        val txtEmptyTitle = emptyView?.findViewById<TextView?>(R.id.txtEmptyTitle)

        val params = txtEmptyText?.layoutParams
        // The 8dp top margin is only applied when the parent gives margin-capable params. For
        // example, 8dp becomes 16px at density 2.0.
        if (params is ViewGroup.MarginLayoutParams)
            params.topMargin = UIHelper.convertDpToPx(resources, 8)

        txtEmptyTitle?.visibility = View.VISIBLE
        imgEmpty?.setImageResource(R.drawable.img_kudos_leader)
        txtEmptyTitle?.text = getString(R.string.No_Kudos_Given_yet)
        txtEmptyText?.text = getString(R.string.there_are_no_kudos_given_in_your_organization)

        val loadingAdapter = adapter
        if (loadingAdapter is EmployeeAdapter) {
            val footerView = LayoutInflater.from(recyclerView.context).inflate(
                R.layout.view_employee_loading_item, recyclerView, false)
            // Each HomeStore state emission is mapped to the items-left value of the chosen
            // ranking. If the store is missing, itemLeft is null.
            val itemLeft = StoreFactory.getStore(HomeStore::class.java)?.obsState()?.map {
                if(isMonth) it.month.itemsLeft else it.allTime.itemsLeft
            }

            footerHolder = FooterViewHolder(footerView, itemLeft)
            loadingAdapter.setFooterHolder(footerHolder!!)
        }

        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            // Turning off change animations stops rows from cross-fading when an item is rebound
            // in place.
            animator.supportsChangeAnimations = false
        }

        // The loading placeholder is shown as soon as the view is set up.
        loadingHolder?.toggleLoading(true)
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        // The footer's DataInfo is appended after the base class entries.
        footerHolder?.let {
            list.add(it.dataInfo)
        }
    }

    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncKudosLeaderAction &&
                action.isMonth == isMonth
    }

    override fun obsSource(): Observable<Collection<EmployeeUIModel>>? {
        return HomeHelper.obsKudosLeaderByType(isMonth)
    }

    override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        val adapter = EmployeeAdapter(false, false)
        // Kudos display is turned on for every row in this list.
        adapter.setShowKudos(true)
        return adapter
    }
}
