/*
 * Lists gift cards in two columns from WalletHelper.obsGiftCard, which is fed by a point subject
 * that starts at the constructor's points. While resumed, the fragment forwards changed point
 * counts from the wallet store into that subject. It subscribes in onFragmentResume and
 * unsubscribes in onFragmentPause. SyncGiftCardAction runs on view setup, on resume and on swipe
 * refresh. Tapping a card opens RedeemGiftCardActivity for the tapped brand.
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
import drataren.android.framework.function.IAction1
import drataren.android.redux.stores.StoreFactory
import drataren.workmates.R
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.kotlin.share.holder.LoadingHolder
import drataren.workmates.kotlin.wallet.action.SyncGiftCardAction
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.model.PointUIModel
import drataren.workmates.kotlin.wallet.store.WalletHelper
import drataren.workmates.wallet.model.RewardBrandUIModel
import drataren.workmates.wallet.store.WalletStore
import drataren.workmates.wallet.store.action.SyncEmployeeWalletAction
import drataren.workmates.wallet.ui.RedeemGiftCardActivity
import rx.Subscription
import rx.functions.Action1

class GiftCardFragment(points: Int = 0) : ListFragment<GiftCardUIModel, GiftCardViewHolder>() {
    private var subscription: Subscription? = null
    /**
     * Seeded so the gift card stream has a point count before the store's first emission; new
     * subscribers get the latest value.
     */
    private val pointSubject = BehaviorSubject.createDefault(PointUIModel(points))

    override fun onSwipeRefresh() {
        super.onSwipeRefresh()
        SyncGiftCardAction().start()
    }

    override fun onFragmentPause() {
        super.onFragmentPause()
        this.subscription?.unsubscribe()
    }

    override fun onFragmentResume() {
        super.onFragmentResume()
        SyncGiftCardAction().start()
        SyncEmployeeWalletAction().start();
        subscription = StoreFactory.get(WalletStore::class.java)?.walletPointSource?.subscribe(Action1<Int?> {
            // A missing subject value counts as 0. With 80 stored, an emitted 80 changes nothing,
            // while 200 pushes PointUIModel(200) and the gift card stream sees the new balance.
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
            // Disabling change animations keeps rebound cells from flashing when their data
            // updates.
            animator.supportsChangeAnimations = false
        imgEmpty?.setImageResource(R.drawable.img_gift_card)
        txtEmpty?.text = getString(R.string.there_are_no_gift_cards)
        SyncGiftCardAction().start()
    }

    /**
     * Only SyncGiftCardAction is treated as this list's sync; SyncEmployeeWalletAction started on
     * resume returns false.
     */
    override fun isSyncAction(action: ActionBase<*>): Boolean = action is SyncGiftCardAction

    override fun obsSource(): Observable<Collection<GiftCardUIModel>>? = WalletHelper.obsGiftCard(pointSubject)

    override fun getViewResId(): Int = R.layout.view_gift_card_fragment

    override fun getColumnSize(): Int = 2

    /**
     * Each adapter built here gets a fresh click callback that reads activity at click time, not
     * at creation.
     */
    override fun createAdapter(): DetectRecyclerAdapter<GiftCardUIModel, GiftCardViewHolder> = GiftCardAdapter(object : IAction1<RewardBrandUIModel> {
        override fun call(reward: RewardBrandUIModel?) {
            // The redeem screen opens only while the fragment is attached (activity non-null) and
            // the tapped reward is non-null; otherwise the tap is ignored.
            activity?.let { activity ->
                reward?.let {
                    RedeemGiftCardActivity.startActivity(activity, reward)
                }
            }
        }
    })
}
