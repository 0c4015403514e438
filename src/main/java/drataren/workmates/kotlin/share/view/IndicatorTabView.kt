/*
 * Shows a row of tabs, each inflated from view_indicator_tab_item with a title and an optional
 * number badge, and restyles the row when a tab is selected. update rebuilds every tab from a list
 * of titles, selectTab recolours them, and updateNumberTab writes a badge number by position. A
 * tap on a tab passes its index to the select action, which must be registered before update
 * because each tab captures the action when it is created.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.share.helper.ShareHelper

class IndicatorTabView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val whiteColor: Int = ShareHelper.getColor(context, R.color.white)
    private val selectColor: Int = ShareHelper.getColor(context, R.color.colorPrimary)
    private val textColor: Int = ShareHelper.getColor(context, R.color.text_primary_color)

    /**
     * Holders are kept in the same order as the child views, so a list position is also the tab
     * index used by selectTab and updateNumberTab.
     */
    private val holders = arrayListOf<TabItemHolder>()
    private var selectAction: IAction1<in Int>? = null

    init {
        val inflate = LayoutInflater.from(context)
        inflate.inflate(R.layout.view_indicator_tab, this)
    }

    private class TabItemHolder(
        val view: View,
        val index: Int,
        title: String,
        action: IAction1<in Int>?
    ) {

        private val txtTitle = view.findViewById<TextView>(R.id.txtTitle)
        private val txtNumber = view.findViewById<TextView>(R.id.txtNumber)

        init {
            txtTitle.text = title
            view.setOnClickListener { action?.call(index) }
        }

        fun setNumber(number: Int) {
            txtNumber.text = number.toString()
        }

        fun showNumber(value: Boolean) {
            ShareHelper.visibleView(txtNumber, value)
        }

        fun changeStyle(bg: Int, bgNumber: Int, color: Int, colorNumber: Int) {
            txtTitle.setTextColor(color)
            view.setBackgroundResource(bg)
            txtNumber.setTextColor(colorNumber)
            txtNumber.setBackgroundResource(bgNumber)
        }
    }

    /**
     * An index out of range leaves every tab unchanged. This only changes styling and does not
     * call the select action.
     */
    fun selectTab(tabIndex: Int) {
        if (tabIndex >= 0 && tabIndex < holders.size) {
            holders.forEachIndexed { index, tabItemHolder ->
                val isSelect = index == tabIndex
                // The selected tab gets the blue border and a blue badge background, with a
                // primary-coloured title and a white number. The other tabs get gray backgrounds
                // and the normal text colour on both.
                val bgRes = if (isSelect) R.drawable.bg_blue else R.drawable.bg_gray
                val borderRes = if (isSelect) R.drawable.bg_blue_border else R.drawable.bg_gray_border

                if (isSelect)
                    tabItemHolder.changeStyle(borderRes, bgRes, selectColor, whiteColor)
                else
                    tabItemHolder.changeStyle(borderRes, bgRes, textColor, textColor)
            }
        }
    }

    fun setSelectTabAction(action: IAction1<in Int>) {
        selectAction = action
    }

    fun updateNumberTab(tabIndex: Int, value: Int) {
        if (tabIndex >= 0 && tabIndex < holders.size) {
            holders[tabIndex].setNumber(value)
        }
    }

    /**
     * Discards all existing tabs before building new ones, so numbers and selection styling are
     * lost and must be applied again afterwards.
     */
    fun update(list: List<String>, showNumber: Boolean) {
        removeAllViews()
        holders.clear()
        list.forEachIndexed { index, value ->
            val view = LayoutInflater.from(context)
                .inflate(R.layout.view_indicator_tab_item, this, false)
            val holder = TabItemHolder(view, index, value, selectAction)
            holder.showNumber(showNumber)
            holders.add(holder)
            addView(view)
        }
    }
}
