/*
 * Wraps a transaction detail with objects resolved for display: an employee filled by
 * updateEmployee, plus gift card and custom reward slots that only outside code assigns.
 */
package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper

class WalletTransactionDetailUIModel(val item: WalletTransactionDetail) : IChanged {
    var employee: Employee? = null
    var giftCard: GiftCardModel? = null
    var customReward: CustomReward? = null
    /**
     * Copied once from the item at construction, so later changes to the item's value are not
     * tracked.
     */
    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        // Equality and hashing go by the wrapped item alone, so the resolved fields never affect
        // them.
        return item == (other as? WalletTransactionDetailUIModel)?.item
    }

    fun updateEmployee(map: Map<String, Employee>) {
        employee = EmployeeHelper.getEmployee(item.associatedEmployee?.id, map)
    }
}
