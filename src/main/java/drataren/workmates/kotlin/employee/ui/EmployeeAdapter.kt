/*
 * Shows employee rows, sorted by full name unless kudos mode is on. When a new list arrives,
 * onDataChangedBackground records the first position of each initial letter, and getIndexChars
 * exposes the result. On bind, each holder gets the previous item to decide its letter header and,
 * in kudos mode, its kudos badge.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.framework.common.PagingDetectAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.workmates.R
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.shared.model.IndexModel
import drataren.workmates.shared.utilities.StringHelper

class EmployeeAdapter(private val enableIndex: Boolean = true, private val showHeader : Boolean = true) : PagingDetectAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {

    private val loginId: String?

    private var showKudos: Boolean = false
    private var lstChars: ArrayList<IndexModel> = ArrayList()

    /**
     * The logged-in id is read once here, so rows bold the name of whoever was signed in when the
     * adapter was built.
     */
    init {
        val employee = AuthStore.instance.employee
        this.loginId = employee?.id
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): EmployeeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.view_employee_item, parent, false
        )
        return EmployeeViewHolder(view, loginId, showHeader)
    }

    override fun onBindHolder(holder: PagingViewHolder<EmployeeUIModel>, position: Int) {
        val items = getData()
        // The first row gets no previous item, so its header always shows.
        val prevItem = if (position > 0 && position < items.size) items[position - 1] else null
        if (holder is EmployeeViewHolder) {
            if (showHeader) {
                // setHeaderText reads the holder's own model, so it depends on bindData having
                // already set that model for this position.
                holder.setHeaderText(position, prevItem)
            }

            if (showKudos) {
                val item = items[position]
                holder.bindKudosLeader(item.kudosCount, item.leaderType)
            }
        }
    }

    override fun hasDetectChanged(): Boolean {
        return false
    }

    override fun onDataChangedBackground(list: List<EmployeeUIModel>) {
        if (!enableIndex) return

        val lstCharText = ArrayList<String>()
        val lstIndexes = ArrayList<IndexModel>()
        // Example: full names Anna, Ben, Bob, 7x give indexes (0, A), (1, B), (3, #); a blank name
        // also falls under #.
        list.forEachIndexed { index, employee ->
            val char = if (!StringHelper.isEmpty(employee.employee.fullName)) employee.employee.fullName?.get(0) else null
            val header = if (char != null && StringHelper.isLetter(char)) {
                StringHelper.toUpperCase(char)
            } else {
                "#"
            }
            if (!lstCharText.contains(header)) {
                lstIndexes.add(IndexModel(index, header))
                lstCharText.add(header)
            }
        }
        // The list is replaced wholesale, so getIndexChars returns only the latest result and
        // stays empty when indexing is disabled.
        lstChars = lstIndexes
    }

    override fun onSort(): java.util.Comparator<EmployeeUIModel>? {
        if (showKudos) return null

        return java.util.Comparator { o1: EmployeeUIModel, o2: EmployeeUIModel ->
            EmployeeHelper.sortByFullNameASC(o1.employee, o2.employee)
        }
    }

    fun getIndexChars(): List<IndexModel> {
        return lstChars
    }

    /**
     * Only flips the flag; rows already bound and the current order are not refreshed by this
     * call.
     */
    fun setShowKudos(value: Boolean) {
        showKudos = value
    }
}
