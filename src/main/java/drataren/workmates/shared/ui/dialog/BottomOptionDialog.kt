/*
 * Bottom sheet that inflates a caller-supplied layout and fills up to two option labels in it by
 * index. The views are looked up in init, so the layout is expected to hold txtCancel, txtOption1
 * and txtOption2; missing ones stay null and are skipped.
 */
package drataren.workmates.shared.ui.dialog

import android.content.Context
import android.view.View
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import drataren.workmates.R

class BottomOptionDialog(context: Context, layoutId: Int) :
    BottomSheetDialog(context, R.style.WmBottomSheetDialogTheme) {
    private var txtCancel: TextView? = null
    private var txtOption1: TextView? = null
    private var txtOption2: TextView? = null
    /**
     * Maps 0 and 1 to the two option views; any other index gives null.
     */
    private fun getOptionTextView(index: Int): TextView? {
        when (index) {
            0 -> return txtOption1
            1 -> return txtOption2
        }
        return null
    }

    fun setOption(index: Int, text: String, onclick: View.OnClickListener) {
        // An unknown index or a missing view makes the call do nothing.
        val optionTextView = getOptionTextView(index)
        if (optionTextView != null) {
            optionTextView.text = text
            optionTextView.setOnClickListener(onclick)
        }
    }

    init {
        setContentView(layoutId)
        txtCancel = findViewById<TextView>(R.id.txtCancel)
        txtOption1 = findViewById<TextView>(R.id.txtOption1)
        txtOption2 = findViewById<TextView>(R.id.txtOption2)
    }

}
