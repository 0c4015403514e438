/*
 * Multi-select filter dialog that shows SelectFilterModel rows through a ListFilterAdapter. The
 * adapter's selection callback decides whether Clear is enabled. Apply hands a copy of the
 * selected ids to the apply action, and Clear empties the selection through the adapter.
 */
package drataren.workmates.shared.ui.dialog

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.ui.adapter.ListFilterAdapter
import drataren.workmates.shared.utilities.UIHelper

import rx.functions.Action1

class SelectListFilterDialog(context: Context) :
    ListFilterDialog(context) {
    private val adapter: ListFilterAdapter
    private var applyAction: Action1<List<String>>? = null
    override fun onApply() {
        if (applyAction != null) {
            applyAction!!.call(adapter.getSelectedIds())
        }
    }

    override fun onClear() {
        adapter.clear()
    }

    override fun isValid(): Boolean {
        // Any selection can be applied, including an empty one.
        return true
    }

    override fun onCancel() {}

    fun updateSelectedIds(selectedIds: List<String>?) {
        adapter.updateSelectedIds(selectedIds)
    }

    fun setApplyAction(applyAction: Action1<List<String>>) {
        this.applyAction = applyAction
    }

    fun setDataSource(data: Collection<SelectFilterModel>) {
        adapter.dataSource(data)
    }


    override fun setupSubscribers(): Array<SubscriptionInfo<Any?>?>? {
        return null
    }

    init {
        adapter = ListFilterAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // No off-screen views are cached, so rows scrolled back into view are bound again and pick
        // up the current selection.
        recyclerView.setItemViewCacheSize(0)
        recyclerView.adapter = adapter
        showClear(true)
        // Apply is enabled from the start, matching isValid, which always returns true.
        UIHelper.enableUIView(txtApply, true)
        // Clear follows each checkbox change and is enabled while at least one id is selected.
        adapter.setSelectAction(Action1 { enable: Boolean -> enableClear(enable) })
    }
}
