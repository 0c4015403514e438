/*
 * Builds RxJava streams of wallet UI models from the WalletStore state, and for some streams the
 * EmployeeStore state as well, both fetched through StoreFactory. On every emission it maps the
 * raw items into UI models and sorts them. A stream is null when a store it needs cannot be
 * obtained. Streams joined with combineLatest recompute from the latest value of both sources
 * whenever either one emits. Separate mapping helpers turn gift card models, order ids and
 * transaction statuses into display data.
 */
package drataren.workmates.kotlin.wallet.store

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.helper.StringHelper
import drataren.workmates.R
import drataren.workmates.kotlin.employee.store.EmployeeStore
import drataren.workmates.kotlin.share.helper.DateHelper
import drataren.workmates.kotlin.wallet.model.GiftCardModel
import drataren.workmates.kotlin.wallet.model.GiftCardUIModel
import drataren.workmates.kotlin.wallet.model.PointUIModel
import drataren.workmates.kotlin.wallet.model.RedeemTransaction
import drataren.workmates.kotlin.wallet.model.RedeemTransactionUIModel
import drataren.workmates.kotlin.wallet.model.RewardUIModel
import drataren.workmates.kotlin.wallet.model.TransactionStatusType
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetail
import drataren.workmates.kotlin.wallet.model.WalletTransactionDetailUIModel
import drataren.workmates.kotlin.wallet.model.WalletTransactionUIModel
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.wallet.model.Reward
import drataren.workmates.wallet.model.RewardBrand

object WalletHelper {
    /**
     * Emits gift cards wrapped with the current point balance and sorted by localized name. It
     * first emits once both the wallet state and obsPoint have produced a value, then again each
     * time either emits.
     */
    fun obsGiftCard(obsPoint: Observable<PointUIModel>): Observable<Collection<GiftCardUIModel>>?
        = StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { Observable.combineLatest(it, obsPoint,
            BiFunction { wallet, point ->
                mutableListOf<GiftCardUIModel>().apply {
                    addAll(wallet.giftCards.map { GiftCardUIModel(it, point.points) })
                    sortWith(Comparator { o1, o2 -> LocalizeUtil.localeCompare(o1.item.name, o2.item.name) })
                }
            }) }

    fun obsCustomReward(obsPoint: Observable<PointUIModel>): Observable<Collection<RewardUIModel>>?
        = StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { Observable.combineLatest(it, obsPoint,
            BiFunction { wallet, point ->
                mutableListOf<RewardUIModel>().apply {
                    // Unlike the gift cards, each reward also receives point.lastChanged.
                    addAll(wallet.customRewards.map { RewardUIModel(it, point.points, point.lastChanged) })
                    sortWith(Comparator { o1, o2 -> LocalizeUtil.localeCompare(o1.item.name, o2.item.name) })
                }
            }) }

    fun obsWalletTransaction(): Observable<Collection<WalletTransactionUIModel>>?
        = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()?.let { empObs ->
                StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { Observable.combineLatest(it, empObs,
                BiFunction { wallets, employees ->
                    mutableListOf<WalletTransactionUIModel>().apply {
                        // Each transaction model resolves its employees from the current employee
                        // map, so any employee state change rebuilds the whole list.
                        addAll(wallets.walletTransactions.map { WalletTransactionUIModel(it).apply { updateEmployee(employees.employeeMap) } })
                        // Newest updatedOn comes first because o2 is compared before o1. Equal
                        // dates fall back to the id, also in descending order, which keeps the
                        // order stable across emissions.
                        sortWith(Comparator { o1, o2 -> DateHelper.compare(o2.item.updatedOn, o1.item.updatedOn).let { if (it == 0) StringHelper.compare(o2.item.id, o1.item.id) else it } })
                    }
                }) } }

    fun obsRedeemTransaction(): Observable<Collection<RedeemTransactionUIModel>>?
        = StoreFactory.getStore(WalletStore::class.java)?.obsState()
            ?.map { wallets ->
                mutableListOf<RedeemTransactionUIModel>().apply {
                    addAll(wallets.redeemTransactions.map { RedeemTransactionUIModel(it) })
                    // Uses the same descending order as wallet transactions but keyed on
                    // createdOn. This stream reads only the wallet store, with no employee data.
                    sortWith(Comparator { o1, o2 -> DateHelper.compare(o2.item.createdOn, o1.item.createdOn).let { if (it == 0) StringHelper.compare(o2.item.id, o1.item.id) else it } })
                }
            }

    /**
     * Employee state is combined but ignored inside the function, so it only causes re-emission.
     * When no transaction has transId, a model around an empty RedeemTransaction is emitted
     * instead of null, because RxJava 2 does not allow null items.
     */
    fun obsRedeemTransactionById(transId: String): Observable<RedeemTransactionUIModel>?
            = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()?.let { empObs ->
                StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let { Observable.combineLatest(it, empObs,
                        BiFunction { wallet, _ ->
                            wallet.redeemTransactions.find { it.id == transId }?.let { transaction ->
                                RedeemTransactionUIModel(transaction).apply {
                                    val giftCard = transaction.giftCardOrder
                                    val customReward = transaction.customReward
                                    // A gift card order takes precedence. If it is set but no gift
                                    // card name matches its brandName, the custom reward is not
                                    // checked and neither field is filled.
                                    when {
                                        giftCard != null -> wallet.giftCards.find { StringHelper.equals(giftCard.brandName, it.name) }?.let { this.giftCard = it }
                                        customReward != null -> wallet.customRewards.find { StringHelper.equals(customReward.id, it.id) }?.let { this.customReward = it }
                                    }
                                }
                            } ?: RedeemTransactionUIModel(RedeemTransaction())
                        }) } }

    fun obsWalletTransDetail(transId: String): Observable<WalletTransactionDetailUIModel>?
            = StoreFactory.getStore(EmployeeStore::class.java)?.obsState()?.let { empObs ->
                StoreFactory.getStore(WalletStore::class.java)?.obsState()?.let {
                    Observable.combineLatest(it, empObs, BiFunction{ wallets, employees ->
                        var transDetailsUIModel: WalletTransactionDetailUIModel? = null
                        // Scans every detail without stopping, so if several details share transId
                        // the last one wins.
                        wallets.walletTransDetails.forEach { detail ->
                            if (detail.id == transId) {
                                transDetailsUIModel = WalletTransactionDetailUIModel(detail).apply {
                                    updateEmployee(employees.employeeMap)
                                    when {
                                        // The gift card is matched by comparing the reward's brand
                                        // name with each gift card name. As in
                                        // obsRedeemTransactionById, reward takes precedence over
                                        // customReward.
                                        detail.reward != null -> wallets.giftCards.find { StringHelper.equals(detail.reward?.brand?.name, it.name)}?.let { this.giftCard = it }
                                        detail.customReward != null -> wallets.customRewards.find { StringHelper.equals(detail.customReward?.id, it.id)}?.let { this.customReward = it }
                                    }
                                }
                            }
                        }
                        // This empty detail keeps the stream non-null when transId is not yet
                        // cached in walletTransDetails.
                        transDetailsUIModel ?: WalletTransactionDetailUIModel(WalletTransactionDetail())
                    })
                }
            }

    /**
     * For example, "42" gives "Order #42", and a null id gives null rather than a string.
     */
    fun getOrderString(orderId: String?): String? = orderId?.let { String.format("Order #%s", it) }
    /**
     * Converts a gift card into a RewardBrand by copying the name, the image URL and each reward's
     * id, name, price bounds and availability. When the model has no rewards, rewards keeps the
     * RewardBrand default.
     */
    fun getRewardBrand(model: GiftCardModel): RewardBrand = RewardBrand().apply {
        name = model.name
        imageUrl = model.imageUrl
        model.rewards?.let { giftCardRewards ->
            rewards = giftCardRewards.map { Reward().apply {
                id = it.id
                name = it.name
                price = it.price
                minPrice = it.minPrice
                maxPrice = it.maxPrice
                available = it.available
            } }
        }
    }

    /**
     * Returns a string resource and a background drawable for a status. A null or any other status
     * gets the empty string with the completed background.
     */
    fun getRedeemTransactionStatus(type: TransactionStatusType?): Pair<Int, Int> = when(type) {
        TransactionStatusType.COMPLETED -> Pair(R.string.completed, R.drawable.bg_time_off_approve_round_4)
        TransactionStatusType.INCOMPLETE -> Pair(R.string.incomplete, R.drawable.bg_time_off_cancel_round_4)
        TransactionStatusType.CANCELED -> Pair(R.string.canceled, R.drawable.bg_cancel_round_4)
        TransactionStatusType.DELETED -> Pair(R.string.deleted, R.drawable.bg_time_off_deny_round_4)
        else -> Pair(R.string.empty, R.drawable.bg_time_off_approve_round_4)
    }
}
