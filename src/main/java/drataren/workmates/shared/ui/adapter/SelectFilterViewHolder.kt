/*
 * Binds one filter row: a name label and a checkbox, with the icon hidden. Tapping anywhere on the
 * row flips the checkbox. Every checked-state change, from the user or from bindSelected, is
 * passed with the bound model's id to the action supplied by the adapter.
 */
package drataren.workmates.shared.ui.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import drataren.android.common.ui.recyclerView.viewHolder.RecyclerViewHolder
import drataren.workmates.R
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.utilities.UIHelper

import rx.functions.Action2

class SelectFilterViewHolder : RecyclerViewHolder<SelectFilterModel> {
    /**
     * Called with (model id, checked); the adapter gives every holder it creates the same action.
     */
    val action: Action2<String, Boolean>

    private var imgIcon: ImageView? = null
    private var txtText: TextView? = null
    private var chkSelected: CheckBox? = null
    constructor(view: View, action: Action2<String, Boolean>) : super(view) {
        this.action = action
    }

    override fun onInitialize() {
        imgIcon = findViewById(R.id.imgIcon)
        txtText = findViewById(R.id.txtText)
        chkSelected = findViewById(R.id.chkSelected)
        UIHelper.setVisibility(imgIcon, false)
        // Clicking the row toggles the checkbox
        itemView.setOnClickListener(View.OnClickListener {
            if (chkSelected != null) {
                // Routes row clicks through the checkbox, so its change listener is the only path
                // to the action.
                chkSelected!!.isChecked = !chkSelected!!.isChecked
            }
        })
        if (chkSelected != null) chkSelected!!.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            if (model == null) return@OnCheckedChangeListener
            action.call(model!!.id, isChecked)
        })
    }

    override fun onBindData(item: SelectFilterModel?) {
        if (txtText != null) txtText!!.text = item?.name
    }

    fun bindSelected(selected: Boolean) {
        // Fires the change listener only when the value differs from the current one.
        if (chkSelected != null) chkSelected!!.isChecked = selected
    }
}
