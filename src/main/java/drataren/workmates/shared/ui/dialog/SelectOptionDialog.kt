/*
 * Plain dialog that lists string options as radio buttons under a title. Views are looked up in
 * init, so setTitle and addOptions can be called right after construction. Picking an option
 * reports its position to the option action and closes the dialog. The preset selection does not
 * trigger this, because the listener is attached only after the buttons are built.
 */
package drataren.workmates.shared.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import drataren.workmates.R

import rx.functions.Action1

class SelectOptionDialog(context: Context) : Dialog(context) {
    private lateinit var txtTitle: TextView
    private lateinit var groupView: RadioGroup
    private var optionAction: Action1<Int>? = null

    fun setTitle(title: String) {
        txtTitle.text = title
    }

    fun setOptionAction(optionAction: Action1<Int>) {
        this.optionAction = optionAction
    }

    fun addOptions(options: Array<String>, selectedIndex: Int) {
        // Options are only added once
        if (groupView.childCount > 0) return
        var i = 0
        val size = options.size
        while (i < size) {
            val option = options[i]
            val cView =
                LayoutInflater.from(context).inflate(R.layout.dialog_option_item, groupView, false)
            // Only RadioButton rows are added; if one is skipped, child positions and option
            // positions stop matching.
            if (cView is RadioButton) {
                cView.text = option
                groupView.addView(cView)
                if (selectedIndex == i) {
                    // Checking after addView lets the group track this button as its current
                    // choice; a selectedIndex that is out of range leaves nothing checked.
                    cView.setChecked(true)
                }
            }

            i++
        }
        groupView.setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener { group: RadioGroup, checkedId: Int ->
            val rbIndex = group.indexOfChild(group.findViewById<View>(checkedId))
            if (rbIndex > -1) {
                if (optionAction != null) {
                    optionAction!!.call(rbIndex)
                }
                dismiss()
            }
        })
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_option_filter)
        groupView = findViewById<RadioGroup>(R.id.groupView)!!
        txtTitle = findViewById<TextView>(R.id.txtTitle)!!
        // Full width with a transparent window background, so only the layout's own background
        // shows.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setBackgroundDrawableResource(R.color.transparent)
    }
}
