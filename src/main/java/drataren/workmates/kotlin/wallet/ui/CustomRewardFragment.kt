/*
 * Shows custom rewards in a two-column list fed by WalletHelper.obsCustomReward, which receives a
 * point subject seeded with the constructor's points. While resumed, the fragment listens to the
 * wallet store's point stream and pushes a new PointUIModel into that subject only when the count
 * changes. The subscription opens in onFragmentResume and is released in onFragmentPause, so those
 * two calls must stay paired. SyncRewardAction starts on view setup, on every resume and on swipe
 * refresh, so the first display starts it twice.
 */
package drataren.workmates.kotlin.wallet.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.database.action.ActionBase
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.wallet.action.SyncRewardAction
import drataren.workmates.kotlin.wallet.model.PointUIModel
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import rx.Subscription
import rx.functions.Action1

class CustomRewardFragment(points: Int = 0) : ListFragment<RewardUIModel, RewardViewHolder>() {
    private var subscription: Subscription? = null
    /**
     * A BehaviorSubject replays its latest value to new subscribers, so the reward stream always
     * starts from a point count, which is the constructor value until the store reports one.
     */
    private val pointSubject = BehaviorSubject.createDefault(PointUIModel(points))

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        SyncRewardAction().start()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        this.subscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncRewardAction().start()
        SyncEmployeeWalletAction().start();
        // If StoreFactory has no WalletStore, subscription stays null and the unsubscribe on pause
        // does nothing.
        subscription = StoreFactory.get(WalletStore::class.java)?.walletPointSource?.subscribe(Action1<Int?> {
            // Elvis binds tighter than !=, so a missing value compares as 0. With 120 stored, an
            // emitted 120 is dropped and an emitted 150 pushes PointUIModel(150).
            if (pointSubject.value?.points ?: 0 != it)
                pointSubject.onNext(PointUIModel(it!!))
        })

    }

    override fun onAfterInitView(view: View) {
        super.onAfterInitView(view)
        emptyView = view.findViewById(R.id.emptyView)
        internetView = view.findViewById(R.id.noInternetView)
        loadingHolder = LoadingHolder(view.findViewById(R.id.loadingView))
        val imgEmpty = emptyView?.findViewById<ImageView>(R.id.imgEmpty)
        val txtEmpty = emptyView?.findViewById<TextView>(R.id.txtEmptyText)
        val animator = recyclerView.itemAnimator
        if (animator is SimpleItemAnimator)
            // Turning off change animations stops items that are rebound in place, for example
            // after a point change, from cross-fading.
            animator.supportsChangeAnimations = false
        imgEmpty?.setImageResource(R.drawable.img_gift)
        txtEmpty?.text = getString(R.string.there_are_no_custom_rewards)
        SyncRewardAction().start()
    }

    override fun getViewResId(): Int = R.layout.view_gift_card_fragment

    override fun getColumnSize(): Int = 2

    override fun createAdapter(): DetectRecyclerAdapter<RewardUIModel, RewardViewHolder> = CustomRewardAdapter()

    override fun obsSource(): Observable<Collection<RewardUIModel>>? = WalletHelper.obsCustomReward(pointSubject)

    /**
     * Only SyncRewardAction counts as this list's sync action; gift card or wallet syncs return
     * false.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean = action is SyncRewardAction
}
