/*
 * Shows a kudos leader board with two tabs, this month (index 0) and all time (index 1), each
 * backed by five fixed employee slots from the inflated layout. bindData takes a
 * KudosLeaderUIModel and fills both slot groups through bindHolder. It records whether each list
 * had any employees, then calls switchView with the last chosen tab. Tab taps come back through
 * the IndicatorTabView action, which also ends in switchView, so the shown panel follows both the
 * current tab and the latest data. Tapping the title opens KudosLeaderActivity.
 */
package drataren.workmates.kotlin.home.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.ui.EmployeeViewHolder
import drataren.workmates.kotlin.home.model.KudosLeaderUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.IndicatorTabView
import drataren.workmates.kudos.ui.KudosLeaderActivity

class KudosWidgetBoardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {
    /**
     * Set by bindData to whether the all-time list was non-empty; it stays false until the first
     * bind, so switchView treats that tab as empty before then.
     */
    private var hasAllTime: Boolean = false
    private var hasMonth: Boolean = false
    /**
     * Last tab passed to switchView; bindData reapplies it so new data does not reset the tab
     * choice.
     */
    private var selectTab: Int = 0
    private val monthContentView: View
    private val allTimeContentView: View
    private val titleView: View
    private val emptyView: View
    private val txtEmptyDesc: TextView
    private val txtEmpty: TextView
    private val tabView: IndicatorTabView


    /**
     * Five slots each, in layout order; bindHolder shows at most this many employees and ignores
     * the rest.
     */
    private val allTimeHolders = arrayListOf<EmployeeViewHolder>()
    private val monthHolders = arrayListOf<EmployeeViewHolder>()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_kudos_leader_board, this)
        this.allTimeContentView = findViewById(R.id.allTimeContentView)
        this.monthContentView = findViewById(R.id.monthContentView)
        this.txtEmptyDesc = findViewById(R.id.txtEmptyDesc)
        this.emptyView = findViewById(R.id.emptyView)
        this.titleView = findViewById(R.id.titleView)
        this.txtEmpty = findViewById(R.id.txtEmpty)
        this.tabView = findViewById(R.id.tabView)

        //Month
        this.monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView1), null))
        this.monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView2), null))
        this.monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView3), null))
        this.monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView4), null))
        this.monthHolders.add(EmployeeViewHolder(findViewById(R.id.monthView5), null))

        //All Time
        this.allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView1), null))
        this.allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView2), null))
        this.allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView3), null))
        this.allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView4), null))
        this.allTimeHolders.add(EmployeeViewHolder(findViewById(R.id.allTimeView5), null))

        this.titleView.setOnClickListener { KudosLeaderActivity.startActivity(it.context) }

        this.tabView.setSelectTabAction(object : IAction1<Int> {
            override fun call(t: Int?) {

                // A null index is ignored; otherwise the tab strip highlights it and switchView
                // updates the panels.
                t ?: return
                tabView.selectTab(t)
                switchView(t)
            }
        })

        this.tabView.update(arrayListOf(resources.getString(R.string.this_month),
                resources.getString(R.string.all_time)), false)

        this.tabView.selectTab(0)
    }

    private fun switchView(tabIndex: Int) {

        //Reset
        this.selectTab = tabIndex

        //Show/Hide list
        val hasMonth = tabIndex == 0
        // These locals mean 'this tab is selected' and shadow the fields, which mean 'this list
        // has data'; the this. prefix below picks the fields.
        val hasAllTime = tabIndex == 1
        ShareHelper.visibleView(this.monthContentView, hasMonth && this.hasMonth)
        ShareHelper.visibleView(this.allTimeContentView, hasAllTime && this.hasAllTime)
        // Example: tab 1 with an empty all-time list gives false for both content views and true
        // here, so only the empty view is shown.
        val isEmpty = hasMonth && !this.hasMonth || hasAllTime && !this.hasAllTime
        ShareHelper.visibleView(this.emptyView, isEmpty)
    }

    private fun bindHolder(holders: List<EmployeeViewHolder>, employees: List<EmployeeUIModel>) {

        val length = employees.size
        // Slot i shows employees[i]; with 3 employees, slots 0 to 2 are bound and slots 3 and 4
        // are passed to visibleView with false.
        holders.forEachIndexed { index, holder ->
            if (index < length) {
                val model = employees[index]
                // Common employee fields are bound first; the kudos count and leader type for the
                // board are added after the visibility call.
                holder.bindData(model)
                ShareHelper.invisibleView(holder.itemView, true)

                //Leader
                holder.bindKudosLeader(model.kudosCount, model.leaderType)
            } else {
                ShareHelper.visibleView(holder.itemView, false)
            }
        }
    }

    fun bindData(model: KudosLeaderUIModel) {

        // A null list is treated as empty, which hides all five slots of that tab and marks the
        // tab as empty.
        val monthEmployees = model.month ?: arrayListOf()
        val allTimeEmployees = model.allTime ?: arrayListOf()

        //State is all data
        this.hasMonth = monthEmployees.isNotEmpty()
        this.hasAllTime = allTimeEmployees.isNotEmpty()

        // The flags are set before the final switchView so it sees the new data; for example, a
        // month list that goes from three employees to none switches the month tab to the empty
        // view.
        bindHolder(this.monthHolders, model.month ?: arrayListOf())
        bindHolder(this.allTimeHolders, model.allTime ?: arrayListOf())

        // Reapplies the remembered tab instead of returning to tab 0.
        switchView(selectTab)
    }
}
