/*
 * Shows kudos in two tabs, received (index 0) and given (index 1), each backed by five fixed
 * holder slots from the inflated layout. bindData fills both slot groups and records whether each
 * list had entries. It then writes the counts onto the tabs and calls switchView with the last
 * chosen tab. switchView sets the empty-state title and description for the selected tab and shows
 * either that tab's list or the empty view. Tab taps come through the IndicatorTabView action and
 * also end in switchView; tapping the title opens KudosDetailActivity.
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
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.home.model.KudosWidgetUIModel
import drataren.workmates.kotlin.share.helper.ShareHelper
import drataren.workmates.kotlin.share.view.IndicatorTabView
import drataren.workmates.kudos.models.GivenKudosUIModel
import drataren.workmates.kudos.models.ReceivedKudosUIModel
import drataren.workmates.kudos.ui.GivenKudosViewHolder
import drataren.workmates.kudos.ui.KudosDetailActivity
import drataren.workmates.kudos.ui.ReceivedKudosViewHolder

class KudosWidgetView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs) {
    /**
     * Each flag is set by its bind method to whether the list was non-empty; both stay false until
     * the first bindData, so switchView shows the empty view before then.
     */
    private var hasReceived: Boolean = false
    private var hasGiven: Boolean = false
    /**
     * Last tab passed to switchView; bindData reapplies it so rebinding keeps the current tab.
     */
    private var selectTab: Int = 0
    private val receivedContentView: View
    private val givenContentView: View
    private val titleView: View
    private val emptyView: View
    private val txtEmptyDesc: TextView
    private val txtEmpty: TextView
    private val tabView: IndicatorTabView


    /**
     * Five slots each in layout order; entries past the fifth are not shown.
     */
    private val givenHolders = arrayListOf<GivenKudosViewHolder>()
    private val receivedHolders = arrayListOf<ReceivedKudosViewHolder>()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_kudos_widget, this)
        this.receivedContentView = findViewById(R.id.receivedContentView)
        this.givenContentView = findViewById(R.id.givenContentView)
        this.txtEmptyDesc = findViewById(R.id.txtEmptyDesc)
        this.emptyView = findViewById(R.id.emptyView)
        this.titleView = findViewById(R.id.titleView)
        this.txtEmpty = findViewById(R.id.txtEmpty)
        this.tabView = findViewById(R.id.tabView)

        //Given
        this.givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView1)))
        this.givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView2)))
        this.givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView3)))
        this.givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView4)))
        this.givenHolders.add(GivenKudosViewHolder(findViewById(R.id.givenView5)))

        //Received
        this.receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView1)))
        this.receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView2)))
        this.receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView3)))
        this.receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView4)))
        this.receivedHolders.add(ReceivedKudosViewHolder(findViewById(R.id.receivedView5)))

        this.titleView.setOnClickListener {
            // With no employee in AuthStore the tap does nothing; otherwise the detail screen
            // opens with that employee's id and full name.
            val employee = AuthStore.instance.employee ?: return@setOnClickListener
            KudosDetailActivity.startActivity(this.context, employee.id, employee.fullName)
        }

        this.tabView.setSelectTabAction(object : IAction1<Int> {
            override fun call(t: Int?) {

                // A null index is ignored; otherwise the strip highlights the tab and switchView
                // updates the panels.
                t ?: return
                tabView.selectTab(t)
                switchView(t)
            }
        })

        this.tabView.update(arrayListOf(resources.getString(R.string.received),
                resources.getString(R.string.given)), true)

        this.tabView.selectTab(0)
    }

    private fun switchView(tabIndex: Int) {

        val given = tabIndex == 1
        val received = tabIndex == 0
        // Only index 0 picks the received texts; any other index, not just 1, gets the given
        // texts.
        val emptyResId = if (received) {
            R.string.No_Kudos_Received
        } else {
            R.string.No_Kudos_Given
        }
        val emptyDescResId = if (received) {
            R.string.looks_like_there_are_not_any_received_kudos
        } else {
            R.string.looks_like_there_are_not_any_given_kudos
        }

        //Reset
        this.selectTab = tabIndex

        //Update message
        this.txtEmpty.text = resources.getString(emptyResId)
        // The messages are updated on every switch, even when a list is showing, so the empty view
        // always matches the selected tab.
        this.txtEmptyDesc.text = resources.getString(emptyDescResId)

        //Show/Hide list
        ShareHelper.visibleView(this.givenContentView, given && this.hasGiven)
        // Example: tab 0 with two received items shows the received list and hides the given list,
        // and since isEmpty is false, it also hides the empty view.
        ShareHelper.visibleView(this.receivedContentView, received && this.hasReceived)
        // && binds tighter than ||, so this is true exactly when the selected tab's list has no
        // entries.
        val isEmpty = given && !this.hasGiven || received && !this.hasReceived
        ShareHelper.visibleView(this.emptyView, isEmpty)
    }

    private fun bindGiven(kudosList: List<GivenKudosUIModel>) {
        val length = kudosList.size
        // With 3 entries, slots 0 to 2 get updateBackground(false) and then the entry's data, and
        // slots 3 and 4 are passed to visibleView with false.
        this.givenHolders.forEachIndexed { index, holder ->
            if (index < length) {
                holder.updateBackground(false)
                val model = kudosList[index]
                holder.onBindData(model)
                ShareHelper.invisibleView(holder.itemView, true)
            } else {
                ShareHelper.visibleView(holder.itemView, false)
            }
        }

        //Update state
        this.hasGiven = length > 0
    }

    private fun bindReceived(kudosList: List<ReceivedKudosUIModel>) {

        val length = kudosList.size
        // Same slot filling as bindGiven; hasReceived is only set after the loop, so switchView
        // must run afterwards for the new state to show.
        this.receivedHolders.forEachIndexed { index, holder ->
            if (index < length) {
                holder.updateBackground(false)
                val model = kudosList[index]
                holder.onBindData(model)
                ShareHelper.invisibleView(holder.itemView, true)
            } else {
                ShareHelper.visibleView(holder.itemView, false)
            }
        }

        //Update state
        this.hasReceived = length > 0
    }

    /**
     * Null lists are bound as empty, which hides all five slots of that tab.
     */
    fun bindData(model: KudosWidgetUIModel) {

        //Given
        bindGiven(model.given ?: arrayListOf())

        //Received
        bindReceived(model.received ?: arrayListOf())

        //Update counter
        this.tabView.updateNumberTab(1, model.givenCount)
        // The tab numbers come from givenCount and receivedCount, not the list sizes, so they are
        // not tied to the at most five entries shown.
        this.tabView.updateNumberTab(0, model.receivedCount)

        // Runs last so the flags set by the bind calls decide which panel is shown.
        switchView(selectTab)
    }
}
