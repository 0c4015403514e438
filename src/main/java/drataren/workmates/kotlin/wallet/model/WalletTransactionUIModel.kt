/*
 * Wraps a wallet transaction list item with its resolved employee, copying the item's lastChanged
 * once at construction.
 */
package drataren.workmates.kotlin.wallet.model

import drataren.android.framework.database.store.IChanged
import drataren.workmates.kotlin.employee.model.Employee
import drataren.workmates.kotlin.employee.store.EmployeeHelper

class WalletTransactionUIModel(val item: WalletTransaction) : IChanged {
    var employee: Employee? = null
    override var lastChanged: Long = item.lastChanged

    override fun hashCode(): Int {
        return item.hashCode()
    }

    /**
     * Two wrappers are equal when their items are equal, whatever employee each holds, and
     * anything of another type compares unequal.
     */
    override fun equals(other: Any?): Boolean = item == (other as? WalletTransactionUIModel)?.item

    fun updateEmployee(map: Map<String, Employee>) {
        // A null associated employee passes a null id to the lookup.
        employee = EmployeeHelper.getEmployee(item.associatedEmployee?.id, map)
    }
}
