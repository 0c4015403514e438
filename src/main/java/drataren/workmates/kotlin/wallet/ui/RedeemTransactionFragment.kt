/*
 * Shows a paged, swipe-refreshable list of redeem transactions fed by
 * WalletHelper.obsRedeemTransaction(). Each trigger starts its own SyncRedeemTransAction: MORE
 * when the base asks for the next page, LATEST on pull-to-refresh and CHANGED on each resume.
 * onAfterInitView wires the empty, no-internet and loading views, and attaches a footer holder
 * that follows WalletStore's hasRedeemTransMore flag. addDataInfo adds that footer's data info
 * once the holder exists. Tapping a row opens RedeemDetailActivity with the transaction id and the
 * points given to the constructor.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.SimpleItemAnimator

import io.reactivex.Observable

import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.action.ActionBase
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.PagingListFragment
import drataren.workmates.kotlin.share.model.SyncType
import drataren.workmates.kotlin.wallet.action.SyncRedeemTransAction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.kotlin.wallet.store.WalletStore
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.wallet.ui.RedeemDetailActivity

/**
 * points is used only to forward to the detail screen on tap; it defaults to 0 when the fragment
 * is built without it.
 */
class RedeemTransactionFragment(private val points: Int = 0) : PagingListFragment<RedeemTransactionUIModel, PagingViewHolder<RedeemTransactionUIModel>>(true) {
    /**
     * Stays null unless onAfterInitView finds a RedeemTransactionAdapter, and addDataInfo skips
     * the footer while it is null.
     */
    private var footerHolder: RedeemTransFooterViewHolder? = null

    override fun onSyncNext() {
        super.onSyncNext()

        SyncRedeemTransAction(SyncType.MORE).start()
    }
    override fun onSwipeRefresh() {
        super.onSwipeRefresh()

        SyncRedeemTransAction(SyncType.LATEST).start()
    }
    override fun onFragmentResume() {
        super.onFragmentResume()
        // Runs on every resume, so returning from the detail screen re-syncs transactions that may
        // have changed there.
        SyncRedeemTransAction(SyncType.CHANGED).start()
    }
    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        // Pushes the refresh spinner 60dp down so it starts below the top of the layout rather
        // than at its edge.
        val topMarginPading = UIHelper.convertDpToPx(view, 60)
        emptyView = view.findViewById<View>(R.id.emptyView)
        internetView = view.findViewById<View>(R.id.noInternetView)
        swipeRefreshLayout.setProgressViewOffset(false, 0, topMarginPading)
        loadingHolder = LoadingWalletTransHolder(view.findViewById(R.id.loadingView))

        val imgEmpty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmptyText = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        imgEmpty?.setImageResource(R.drawable.img_point)
        txtEmptyText?.setText(getString(R.string.no_redeem_yet))

        val adapter = this.adapter
        // The footer is only wired for this adapter type; any other adapter leaves footerHolder
        // null.
        if (adapter is RedeemTransactionAdapter) {
            val loadingHolder = LayoutInflater.from(recyclerView.context).inflate(R.layout.view_redeem_trans_loading_item, recyclerView, false)
            // Maps each WalletStore state to its hasRedeemTransMore flag; when the store is not
            // found the whole observable is null and is passed on as such.
            val obsHasRedeemTransMore = StoreFactory.getStore(WalletStore::class.java)?.obsState()?.map { it.hasRedeemTransMore }
            footerHolder = RedeemTransFooterViewHolder(loadingHolder, obsHasRedeemTransMore)
            adapter.setFooterHolder(footerHolder!!)
        }

        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator) {
            // Disabling change animations stops rows from cross-fading when an item is updated in
            // place.
            animator.supportsChangeAnimations = false
        }
        recyclerView.addItemDecoration(UIHelper.createItemDecoration(UIHelper.convertDpToPx(view, 1)))

        loadingHolder?.toggleLoading(true)
    }
    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        super.addDataInfo(list)
        footerHolder?.let {
            list.add(it.dataInfo)
        }
    }

    /**
     * Lets the base class pick out this list's own sync actions among all running actions.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean {
        return action is SyncRedeemTransAction
    }

    override fun obsSource(): Observable<Collection<RedeemTransactionUIModel>>? {
        return WalletHelper.obsRedeemTransaction()
    }

    override fun createAdapter(): DetectRecyclerAdapter<RedeemTransactionUIModel, PagingViewHolder<RedeemTransactionUIModel>> {
        val action = object : IAction1<RedeemTransactionUIModel> {
            override fun call(redeemTransUI: RedeemTransactionUIModel?) {
                // Null models are ignored, and the context check skips navigation when the
                // fragment has no context.
                redeemTransUI ?: return
                context?.let {
                    RedeemDetailActivity.startActivity(it, redeemTransUI.item.id, points)
                }
            }
        }

        return RedeemTransactionAdapter(action)
    }

    override fun getViewResId(): Int {
        return R.layout.view_redeem_trans_fragment
    }
}
