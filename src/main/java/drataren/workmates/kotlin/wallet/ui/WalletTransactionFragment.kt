/*
 * Shows the user's wallet transactions as a paged, pull-to-refresh list whose rows come from
 * WalletHelper.obsWalletTransaction. Each list event starts a SyncWalletTransAction with its own
 * flag pair: paging asks for older items, while swipe-refresh and resume ask for newer ones. After
 * the view is built, the fragment sets up the empty, no-internet and loading views and adjusts
 * spacing according to showPadding. It also attaches a footer whose state follows the store's
 * hasWalletTransMore flag, and addDataInfo hands that footer's data to the base class.
 */
package drataren.workmates.kotlin.wallet.ui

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
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.wallet.action.SyncWalletTransAction
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.utilities.UIHelper

class WalletTransactionFragment(private val showPadding: Boolean = false)
    : PagingListFragment<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>>(true) {
    /**
     * Stays null unless the adapter is a WalletTransactionAdapter; addDataInfo then adds nothing
     * for the footer.
     */
    private var footerHolder: WalletTransFooterViewHolder? = null

    /**
     * Fetches the next older page, so neither isRefresh nor isNewer is set.
     */
    override fun onSyncNext() {
        super.onSyncNext()
        SyncWalletTransAction(isRefresh = false, isNewer = false).start()
    }

    /**
     * Pull-to-refresh is the only path that sets isRefresh, and it also asks for newer items.
     */
    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        SyncWalletTransAction(isRefresh = true, isNewer = true).start()
    }

    /**
     * Each resume syncs newer items without a refresh, so transactions added while the screen was
     * away get picked up.
     */
    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncWalletTransAction(isRefresh = false, isNewer = true).start()
    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        val loadingView = view.findViewById<View>(R.id.loadingView)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        loadingHolder = LoadingWalletTransHolder(loadingView)
        val imgEmpty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmpty = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        // With padding, only the refresh spinner moves, travelling from 0 to 60dp in pixels;
        // without it, the list padding and the state views' top margins are zeroed.
        if (showPadding) {
            val paddingTop = UIHelper.convertDpToPx(view, 60)
            val paddingBottom = 0
            swipeRefreshLayout.setProgressViewOffset(false, paddingBottom, paddingTop)
        } else {
            recyclerView.setPadding(0, 0, 0, 0)
            clearMarginTop(internetView)
            clearMarginTop(loadingView)
            clearMarginTop(emptyView)
        }
        imgEmpty?.setImageResource(R.drawable.img_point)
        txtEmpty?.text = getString(R.string.no_transaction_yet)
        (adapter as? WalletTransactionAdapter)?.apply {
            val view = LayoutInflater.from(recyclerView.context)
                    .inflate(R.layout.view_wallet_trans_loading_item, recyclerView, false)
            // Turns each store state into its has-more flag so the footer can track whether
            // further pages exist.
            val obsHasMore = StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map { it.hasWalletTransMore }
            footerHolder = WalletTransFooterViewHolder(view, obsHasMore).apply {
                setFooterHolder(this)
            }
        }

        (recyclerView.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 1)))
        // Loading is shown right after setup, before the first data arrives.
        loadingHolder?.toggleLoading(true)
    }

    /**
     * The footer's entry comes after the base class's entries.
     */
    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        footerHolder?.let {
            list.add(it.dataInfo)
        }
    }

    /**
     * Any action type other than SyncWalletTransAction returns false.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncWalletTransAction
    }

    override fun obsSource(): Observable<Collection<WalletTransactionUIModel>>? {
        return WalletHelper.obsWalletTransaction()
    }

    override fun createAdapter(): DetectRecyclerAdapter<WalletTransactionUIModel, PagingViewHolder<WalletTransactionUIModel>> {
        return WalletTransactionAdapter()
    }

    /**
     * Only MarginLayoutParams carry a top margin, so a null view or other params are left
     * unchanged.
     */
    private fun clearMarginTop(view: View?) {
        val layoutParams = view?.layoutParams
        if (layoutParams is ViewGroup.MarginLayoutParams) {
            layoutParams.topMargin = 0
        }
    }

    override fun getViewResId(): Int = R.layout.view_wallet_trans_fragment
}
