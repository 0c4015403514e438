/*
 * Keeps a name-sorted list of filter entries and tracks which entry ids are checked, separately
 * from the row views. Each holder it creates reports checkbox changes through one shared callback.
 * That callback edits the selected id list and tells the listener whether any id is still
 * selected. Binding then restores each row's checkbox from that list.
 */
package drataren.workmates.shared.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import drataren.android.common.ui.recyclerView.adapter.DetectChangesRecyclerAdapter
import drataren.workmates.R
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.utilities.StringHelper

import rx.functions.Action1
import rx.functions.Action2

class ListFilterAdapter : DetectChangesRecyclerAdapter<SelectFilterModel, SelectFilterViewHolder>() {
    private var selectAction: Action1<Boolean>? = null
    private val selectedIds = ArrayList<String>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectFilterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.filter_item_view, parent, false)
        // Ids stay unique: unchecking removes the id, and checking adds it only when it is absent,
        // so a row re-checked on rebind is not counted twice.
        val action = Action2 { id: String, selected: Boolean ->
            if (!selected) {
                selectedIds.remove(id)
            } else if (!selectedIds.contains(id)) {
                selectedIds.add(id)
            }
            if (selectAction != null) {
                selectAction!!.call(selectedIds.isNotEmpty())
            }
        }
        return SelectFilterViewHolder(view, action)
    }

    override fun onBindViewHolder(holder: SelectFilterViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Recycled holders keep the previous row's checkbox, so the checked state is reapplied
        // from selectedIds on every bind.
        holder.bindSelected(selectedIds.contains(getItem(position).id))
    }

    override fun onSort(
        lhs: SelectFilterModel?,
        rhs: SelectFilterModel?
    ): Int {
        // Names are compared ignoring case, and null names are passed to StringHelper as they are.
        return StringHelper.compareToIgnoreCase(lhs?.name, rhs?.name)
    }

    fun setSelectAction(selectAction: Action1<Boolean>) {
        this.selectAction = selectAction
    }

    /**
     * Replaces the whole selection, and null counts as empty; the select action is not called, so
     * the Clear state a listener shows is not updated here.
     */
    fun updateSelectedIds(selectedIds: List<String>?) {
        this.selectedIds.clear()
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds)
        }
        notifyDataSetChanged()
    }

    fun getSelectedIds(): List<String> {
        // Returns a copy, so callers cannot change the adapter's list.
        return ArrayList(selectedIds)
    }

    fun hasSelectedIds(): Boolean {
        return selectedIds.size > 0
    }

    /**
     * Unlike updateSelectedIds, this also notifies the listener with false.
     */
    fun clear() {
        selectedIds.clear()
        notifyDataSetChanged()
        if (selectAction != null) {
            selectAction!!.call(false)
        }
    }
}
