/*
 * Builds a header bar from the header_view layout that switches between a title mode (menu, title,
 * search and notification controls) and a search mode (a text field with back and clear buttons).
 * Callers register IAction callbacks with the set…Action methods and choose which icons appear
 * with showMenu, showSearch and showNotification. The header stores those choices so that leaving
 * search mode restores only the chosen icons. Typed text goes through a DelayTextChangedWatcher:
 * its immediate hook toggles the clear button, and its delayed hook passes the text to the
 * search-changed callback unless isInSearch suppresses it.
 */
package drataren.workmates.kotlin.share.view

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import drataren.android.common.infrastructure.lifeCycle.ApplicationState
import drataren.android.framework.function.IAction0
import drataren.android.framework.function.IAction1
import drataren.workmates.R
import drataren.workmates.analytic.action.AnalyticAction
import drataren.workmates.analytic.model.AnalyticType
import drataren.workmates.shared.listener.DelayTextChangedWatcher
import drataren.workmates.shared.localize.LocalizeUtil
import drataren.workmates.shared.utilities.StringHelper
import drataren.workmates.shared.utilities.UIHelper

class HeaderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private var backAction: IAction0? = null
    private var menuAction: IAction0? = null
    private var titleAction: IAction0? = null
    private var notificationAction: IAction0? = null
    private var searchAction: IAction0? = null
    private var searchChangedAction: IAction1<in String>? = null
    /**
     * Raised when the search icon opens search mode, so the delayed event caused by clearing the
     * field is not passed on as a search; any non-empty text or the next delayed event lowers it.
     */
    private var isInSearch = false

    /**
     * Requested icon visibility, stored apart from the views because showSearchView hides all
     * three in search mode and needs these flags to restore them.
     */
    private var showMenu = false
    private var showSearch = false
    private var showNotification = false
    private var showLeftNotification = false

    private val imgMenu: ImageView
    private val txtTitle: TextView
    private val imgSearch: ImageView
    private val edtSearch: EditText
    private val searchView: ViewGroup
    private val imgBackSearch: ImageView
    private val imgClearSearch: ImageView
    private val txtNotification: TextView
    private val imgNotification: ImageView
    private val notificationView: ViewGroup


    init {
        val inflate = LayoutInflater.from(context)
        inflate.inflate(R.layout.header_view, this)
        imgMenu = findViewById(R.id.imgMenu)
        txtTitle = findViewById(R.id.txtTitle)
        imgSearch = findViewById(R.id.imgSearch)
        edtSearch = findViewById(R.id.edtSearch)
        searchView = findViewById(R.id.searchView)
        imgBackSearch = findViewById(R.id.imgBackSearch)
        imgClearSearch = findViewById(R.id.imgClearSearch)
        txtNotification = findViewById(R.id.txtNotification)
        imgNotification = findViewById(R.id.imgNotification)
        notificationView = findViewById(R.id.notificationView)
        initEvents()

        edtSearch.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH)
    }

    private fun initEvents() {
        imgMenu.setOnClickListener { menuAction?.call() }

        txtTitle.setOnClickListener { titleAction?.call() }

        // The flag is raised before showSearchView clears the field, so the delayed event from
        // that clearing finds it set and is skipped.
        imgSearch.setOnClickListener {
            isInSearch = true
            showSearchView(true)
            edtSearch.requestFocus()
            UIHelper.showKeyboard(ApplicationState.getCurrentActivity(), edtSearch)
            searchAction?.call()
        }

        // Does not raise isInSearch, so the emptied field can reach searchChangedAction through
        // the delayed hook.
        imgBackSearch.setOnClickListener {
            backAction?.call()
            showSearchView(false)
            edtSearch.setText(null)
            UIHelper.hideKeyboard(this)
        }


        imgClearSearch.setOnClickListener {
            edtSearch.setText(null)
            imgClearSearch.visibility = View.GONE
        }

        // The analytics event is sent on every tap, even when no notification callback is
        // registered.
        imgNotification.setOnClickListener {
            AnalyticAction(
                AnalyticType.Notifications, LocalizeUtil.localize.clickOnNotification()
            ).start()
            notificationAction?.call()
        }

        edtSearch.addTextChangedListener(object : DelayTextChangedWatcher() {
            override fun onAfterChanged(s: Editable?) {
                // Non-empty text means the user is typing, so any suppression left from opening
                // search is dropped; empty text leaves the flag as it is.
                if (!StringHelper.isEmpty(s?.toString()))
                    isInSearch = false
                imgClearSearch.visibility = if (StringHelper.isEmpty(s?.toString())) View.GONE else View.VISIBLE
            }

            // Each delayed event is either forwarded or swallowed, and the flag is then reset, so
            // at most one event is skipped after each tap on the search icon.
            override fun onDelayChanged(text: String) {
                if (!isInSearch)
                    searchChangedAction?.call(text)
                isInSearch = false
            }
        })
    }

    /**
     * The title becomes INVISIBLE rather than GONE while the search container takes its place.
     * Icons show only outside search mode and only if their stored flag is set; after
     * showNotification(false), leaving search keeps the notification area GONE.
     */
    private fun showSearchView(isSearch: Boolean) {
        edtSearch.setText(null)
        imgClearSearch.visibility = View.GONE
        txtTitle.visibility = if (isSearch) View.INVISIBLE else View.VISIBLE
        searchView.visibility = if (isSearch) View.VISIBLE else View.INVISIBLE

        imgMenu.visibility = if (!isSearch && showMenu) View.VISIBLE else View.GONE
        imgSearch.visibility = if (!isSearch && showSearch) View.VISIBLE else View.GONE
        notificationView.visibility = if (!isSearch && showNotification) View.VISIBLE else View.GONE
    }

    fun clearTextSearch() {
        edtSearch.setText(null)
    }

    fun setMenuIcon(icon: Int) {
        imgMenu.setImageResource(icon)
    }

    /**
     * Returns an empty string, not null, once the field has been cleared.
     */
    fun getSearchText() = edtSearch.text.toString()

    fun setTitle(title: String?) {
        txtTitle.text = title
    }

    fun showMenu(isShow: Boolean) {
        showMenu = isShow
        imgMenu.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showSearch(isShow: Boolean) {
        showSearch = isShow
        imgSearch.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun showNotification(isShow: Boolean) {
        showNotification = isShow
        notificationView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Puts a drop-down arrow on the right of the title with 4 dp of padding, or removes both; a
     * resource id of 0 means no drawable.
     */
    fun showHeaderDropDown(value: Boolean) {
        txtTitle.compoundDrawablePadding =
            if (value) UIHelper.convertDpToPx(txtTitle, 4) else 0
        txtTitle.setCompoundDrawablesWithIntrinsicBounds(
            0,
            0,
            if (value) R.drawable.ic_arrow_drop_down_white else 0,
            0
        )
    }

    /**
     * Counts below 1 hide the badge and counts above 99 are capped: 0 hides it, 7 shows "7", 150
     * shows "99". The text is still written while the badge is hidden.
     */
    fun updateBadge(notificationCount: Int) {
        txtNotification.visibility = if (notificationCount < 1) View.GONE else View.VISIBLE
        txtNotification.text = if (notificationCount > 99) "99" else notificationCount.toString()
    }

    /**
     * Each setter replaces the earlier callback; an unset callback leaves its tap with only the
     * header's own behaviour.
     */
    fun setBackClickAction(action: IAction0) {
        backAction = action
    }

    fun setMenuClickAction(action: IAction0) {
        menuAction = action
    }

    fun setTitleClickAction(action: IAction0) {
        titleAction = action
    }

    fun setSearchClickAction(action: IAction0) {
        searchAction = action
    }

    fun setNotificationAction(action: IAction0) {
        notificationAction = action
    }

    fun setSearchChangedAction(action: IAction1<in String>) {
        searchChangedAction = action
    }
}
