/*
 * Shows the people list for this screen, with search text, four organization filters (locations,
 * departments, divisions, positions), an alphabet index bar and an optional "people out" header.
 * All filter state lives in one mutable EmployeeFilter: the search callback and the four dialogs
 * change its fields and then push it through filterSubject into EmployeeHelper.obsEmployees, which
 * supplies the list rows. The dialog options come from the OrganizationStore through an extra
 * DataInfo, and each options update also sets which filter chips are visible. filterSubject is a
 * lateinit created in onAfterInitView, so hasFilter, obsSource and the callbacks assume that
 * method has already run.
 */
package drataren.workmates.kotlin.employee.ui

import android.view.LayoutInflater
import android.view.View

import io.reactivex.subjects.BehaviorSubject

import drataren.android.common.infrastructure.subscriptionInfo.DataView
import drataren.android.framework.common.DetectRecyclerAdapter
import drataren.android.framework.common.PagingViewHolder
import drataren.android.framework.database.store.StoreFactory
import drataren.android.framework.fragment.DataInfo
import drataren.android.redux.actions.ActionBase
import drataren.workmates.R
import drataren.workmates.kotlin.auth.AuthStore
import drataren.workmates.kotlin.employee.action.SyncEmployeesAction
import drataren.workmates.kotlin.employee.model.EmployeeFilter
import drataren.workmates.kotlin.employee.model.EmployeeFilterUIModel
import drataren.workmates.kotlin.employee.model.EmployeeUIModel
import drataren.workmates.kotlin.employee.store.EmployeeHelper
import drataren.workmates.kotlin.organization.action.SyncOrgAction
import drataren.workmates.kotlin.organization.model.Organization
import drataren.workmates.kotlin.organization.store.OrganizationStore
import drataren.workmates.kotlin.share.fragment.ListFragment
import drataren.workmates.people.store.actions.SyncPeopleLeaveAction
import drataren.workmates.setting.business.SettingHelper
import drataren.workmates.setting.store.SettingStore
import drataren.workmates.shared.business.ShareHelper
import drataren.workmates.shared.model.SelectFilterModel
import drataren.workmates.shared.ui.dialog.SelectListFilterDialog
import drataren.workmates.shared.ui.view.AlphabetIndexBar
import drataren.workmates.shared.ui.view.HeaderFilterView
import drataren.workmates.shared.utilities.DateTimeHelper
import drataren.workmates.shared.utilities.UIHelper
import drataren.workmates.social.models.PeopleOutModel
import drataren.workmates.social.timeline.store.PeopleLeaveUISource
import drataren.workmates.timeOff.action.SyncTimeOffLeaveAction

import rx.Observable

class EmployeeFragment: ListFragment<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>>() {
    private lateinit var indexBarView: AlphabetIndexBar
    internal lateinit var headerFilterView: HeaderFilterView
    internal lateinit var locationDialog: SelectListFilterDialog
    internal lateinit var divisionDialog: SelectListFilterDialog
    internal lateinit var positionDialog: SelectListFilterDialog
    internal lateinit var departmentDialog: SelectListFilterDialog
    /**
     * Only one instance is ever created. Each change edits it in place and re-emits the same
     * reference, so subscribers must read its fields when they receive it.
     */
    private var filter: EmployeeFilter = EmployeeFilter()
    /**
     * A BehaviorSubject replays its latest value, so each new subscriber to obsSource gets the
     * current filter at once.
     */
    private lateinit var filterSubject: BehaviorSubject<EmployeeFilter>
    /**
     * Set only when onAfterInitView attaches the people-out header. While it stays null,
     * onFragmentResume builds no people-out source.
     */
    private var headerHolder: EmployeeHeaderViewHolder? = null
    private var peopleSource: DataView<PeopleOutModel>? = null
    private lateinit var headerFilters: Array<HeaderFilterView.Filter>

    override fun onFragmentPause() {
        // Each resume builds a new DataView, so the one subscribed on the last resume is dropped
        // here.
        this.peopleSource?.unsubscribe()
    }

    override fun onFragmentResume() {
        // Runs on every resume, so the filter dialog options can refresh through the
        // OrganizationStore source set up in addDataInfo.
        SyncOrgAction().start()

        if(this.headerHolder != null){
            this.peopleSource = object : DataView<PeopleOutModel>(){
                private val peopleLeaveUISource = PeopleLeaveUISource()

                override fun onSyncData(): ActionBase<*>? {
                    // Time-off leave takes priority. Otherwise the workmates leave sync runs with
                    // the current date plus one day, and with neither setting no sync action is
                    // returned.
                    return if (SettingStore.instance.settingsModel.isTimeOffEnabled) SyncTimeOffLeaveAction()
                    else if (SettingHelper.hasWorkmates()) SyncPeopleLeaveAction(DateTimeHelper.addCurrentDateByDay(1))
                    else null
                }

                override fun createDataSource(): Observable<PeopleOutModel> {
                    return this.peopleLeaveUISource.dataSource()
                }

                override fun onDataChanging(data: PeopleOutModel?) {
                    // Null data returns early, so the header keeps its last binding.
                    headerHolder?.bindPeopleOut(data ?: return)
                }
            }

            this.peopleSource?.subscribe()
        }
    }

    override fun onSwipeRefresh() {
        SyncEmployeesAction().start()
    }

    override fun onBackAction() {
        UIHelper.setVisibility(this.headerFilterView, false)
    }

    override fun hasFilter(): Boolean {
        // The subject is created with a default value, so the null branch can only give false.
        return this.filterSubject.getValue()?.hasFilter() ?: false
    }

    override fun onSearchClickAction() {
        if(this.headerFilterView.hasFilter()){
            UIHelper.setVisibility(this.headerFilterView, true)
        }
    }

    override fun onAfterInitView(view: View) {
        this.indexBarView = view.findViewById(R.id.indexBarView)
        this.emptySearchView = view.findViewById(R.id.emptyView)
        this.headerFilterView = view.findViewById(R.id.headerFilterView)
        this.headerView?.showSearch(true)
        this.headerView?.setTitle(getString(R.string.people))
        this.indexBarView.setTextSize(10f)
        // The current filter becomes the default value, so a subscriber that arrives before any
        // edit still gets a value.
        this.filterSubject = BehaviorSubject.createDefault(this.filter)
        this.indexBarView.setTextColor(resources.getColor(R.color.colorPrimary))
        
        val locationText = resources.getString(R.string.locations)
        val departmentText = resources.getString(R.string.departments)
        val divisionText = resources.getString(R.string.divisions)
        val positionText = resources.getString(R.string.positions)
        this.headerFilters = arrayOf(
            HeaderFilterView.Filter(locationText, true),
            HeaderFilterView.Filter(departmentText, true),
            HeaderFilterView.Filter(divisionText, true),
            HeaderFilterView.Filter(positionText, true)
        )

        this.headerFilterView.bindFilter(this.headerFilters)
        // Only the location chip can show at first, and only for HR admins. onData later sets all
        // four chips again according to whether each has options.
        this.headerFilterView.showFilter(1, false)
        this.headerFilterView.showFilter(2, false)
        this.headerFilterView.showFilter(3, false)
        this.headerFilterView.showFilter(0, AuthStore.instance.employee?.isHRAdmin() ?: false)

        //org dialog
        this.locationDialog = SelectListFilterDialog(view.context).apply {
            setTitleText(resources.getString(R.string.locations))
        }
        this.locationDialog.showBack(false)
        this.divisionDialog = SelectListFilterDialog(view.context).apply {
            setTitleText(resources.getString(R.string.divisions))
        }
        this.divisionDialog.showBack(false)
        this.positionDialog = SelectListFilterDialog(view.context).apply {
            setTitleText(resources.getString(R.string.positions))
        }
        this.positionDialog.showBack(false)
        this.departmentDialog = SelectListFilterDialog(view.context).apply {
            setTitleText(resources.getString(R.string.departments))
        }
        this.departmentDialog.showBack(false)

        // Filter indexes: 0 locations, 1 departments, 2 divisions, 3 positions
        this.headerFilterView.setItemListener { index, isFilter ->
            index?.takeIf { isFilter != null }?.let { 
                if(it == 0){
                    this.locationDialog.show()
                    this.locationDialog.updateSelectedIds(this.filter.locations)
                }

                if(it == 2){
                    this.divisionDialog.show()
                    this.divisionDialog.updateSelectedIds(this.filter.divisions)
                }

                if(it == 3){
                    this.positionDialog.show()
                    this.positionDialog.updateSelectedIds(this.filter.positions)
                }

                if(it == 1){
                    this.departmentDialog.show()
                    this.departmentDialog.updateSelectedIds(this.filter.departments)
                }
            }
        }
        this.indexBarView.setIndexBarListener {
            // The entry's index is used directly as the list scroll position.
            this.dataView.scrollToPosition(it.index)
        }
        this.locationDialog.setApplyAction {
            // The chosen ids replace the stored list before the filter is emitted. An empty choice
            // clears the chip label; otherwise the label is built from the base title and the
            // count, for example "Locations" with 3 ids.
            this.filter.locations = it
            this.filterSubject.onNext(this.filter)
            if (it.isEmpty()) this.headerFilterView.clearCurrentFilter(0)
            else this.headerFilterView.setCurrentFilter(0, ShareHelper.getFilterMenuText(this.headerFilters.get(0).text, it.size))
        }
        this.divisionDialog.setApplyAction {
            this.filter.divisions = it

            this.filterSubject.onNext(this.filter)
            if (it.isEmpty()) this.headerFilterView.clearCurrentFilter(2)
            else this.headerFilterView.setCurrentFilter(2, ShareHelper.getFilterMenuText(this.headerFilters.get(2).text, it.size))
        }
        this.positionDialog.setApplyAction {
            this.filter.positions = it
            this.filterSubject.onNext(this.filter)
            if (it.isEmpty()) this.headerFilterView.clearCurrentFilter(3)
            else this.headerFilterView.setCurrentFilter(3, ShareHelper.getFilterMenuText(this.headerFilters.get(3).text, it.size))
        }
        this.departmentDialog.setApplyAction {
            this.filter.departments = it
            this.filterSubject.onNext(this.filter)
            if (it.isEmpty()) this.headerFilterView.clearCurrentFilter(1)
            else this.headerFilterView.setCurrentFilter(1, ShareHelper.getFilterMenuText(this.headerFilters.get(1).text, it.size))
        }
        this.headerFilterView.setResetListener {
            // All four lists become null rather than empty, and the search text is kept. The
            // re-emission then updates the list without any search or org restriction.
            this.filter.locations = null
            this.filter.divisions = null
            this.filter.positions = null
            this.filter.departments = null
            this.filterSubject.onNext(this.filter)
        }

        val showPeopleOut = SettingHelper.showPeopleOut()
        val showHomePage = SettingHelper.showHomePage(SettingStore.instance.settingsModel)
        // The header is attached only when people-out is enabled, the home page is hidden and the
        // adapter is an EmployeeAdapter. In every other case headerHolder stays null.
        if(showPeopleOut && !showHomePage){
            val adapter = this.adapter
            if(adapter is EmployeeAdapter){
                // The RecyclerView is passed only for layout params. attachToRoot is false, so the
                // adapter decides where the view is placed.
                val view = LayoutInflater.from(this.recyclerView.context).inflate(R.layout.view_people_out, this.recyclerView, false)
                this.headerHolder = EmployeeHeaderViewHolder(view)
                adapter.setHeaderHolder(this.headerHolder!!)
            }
        }
    }

    override fun onSearchChangedAction(value: String?) {
        // Surrounding spaces are removed, so "  Ann " is stored as "Ann", and null stays null.
        // isSearch uses the whole filter, so an active org filter alone also counts as a search.
        this.filter.search = value?.trim()
        this.isSearch = this.filter.hasFilter()
        this.filterSubject.onNext(this.filter)
    }

    override fun isSyncAction(action: drataren.android.framework.database.action.ActionBase<*>): Boolean {
        // Only SyncEmployeesAction counts as this screen's sync, which matches what onSwipeRefresh
        // starts.
        return action is SyncEmployeesAction
    }

    override fun obsSource(): io.reactivex.Observable<Collection<EmployeeUIModel>>? {
        // hide() passes the subject on as a plain Observable, so the helper cannot push filters
        // into it. The skill flag comes from the kotlin.setting SettingStore, not the one imported
        // above.
        return EmployeeHelper.obsEmployees(drataren.workmates.kotlin.setting.store.SettingStore.skillEnabled, this.filterSubject.hide())
    }

    override fun onDataSourceChanged(data: Collection<EmployeeUIModel>?) {
        val adapter = this.adapter
        if(adapter is EmployeeAdapter){
            // The index letters are read from the adapter, not from data, so they follow whatever
            // the adapter holds after the change.
            this.indexBarView.addIndexList(adapter.getIndexChars())
        }
    }

    override fun createAdapter(): DetectRecyclerAdapter<EmployeeUIModel, PagingViewHolder<EmployeeUIModel>> {
        return EmployeeAdapter()
    }

    override fun addDataInfo(list: ArrayList<DataInfo<*>>) {
        // The base class entries are kept, and the filter options source is added after them.
        super.addDataInfo(list)

        val filterInfo = object: DataInfo<EmployeeFilterUIModel>(){
            override fun source(): io.reactivex.Observable<EmployeeFilterUIModel>? {
                val orgStore = StoreFactory.getStore(OrganizationStore::class.java)
                // Each organization state emission is mapped to new option lists. When no store is
                // found, this DataInfo has no source.
                return orgStore?.obsState()?.map {
                    val locations = HashMap<String, SelectFilterModel>()
                    val divisions = HashMap<String, SelectFilterModel>()
                    val positions = HashMap<String, SelectFilterModel>()
                    val departments = HashMap<String, SelectFilterModel>()

                    // New maps are built for each emission, so organizations removed from the
                    // store drop out of the dialogs.
                    bindOrganization(it.positions, positions)
                    bindOrganization(it.locations, locations)
                    bindOrganization(it.divisions, divisions)
                    bindOrganization(it.departments, departments)

                    EmployeeFilterUIModel(locations.values, divisions.values, positions.values, departments.values)
                }
            }

            private fun bindOrganization(organizations: Map<String, Organization>, selectFilters: HashMap<String, SelectFilterModel>){
                organizations.entries.forEach {
                    // Only active, non-built-in organizations become options. An entry with a null
                    // title is skipped through return@forEach, and keying by id keeps one option
                    // per organization.
                    if(it.value.isActive && !it.value.isBuiltIn){
                        selectFilters.put(it.key, SelectFilterModel(it.key, it.value.title ?: return@forEach))
                    }
                }
            }

            override fun onData(data: EmployeeFilterUIModel) {
                // Each emission replaces the dialog options and hides any chip whose list is
                // empty.
                locationDialog.setDataSource(data.locations)
                divisionDialog.setDataSource(data.divisions)
                positionDialog.setDataSource(data.positions)
                departmentDialog.setDataSource(data.departments)
                headerFilterView.showFilter(0, data.locations.isNotEmpty())
                headerFilterView.showFilter(2, data.divisions.isNotEmpty())
                headerFilterView.showFilter(3, data.positions.isNotEmpty())
                headerFilterView.showFilter(1, data.departments.isNotEmpty())
            }
        }

        list.add(filterInfo)
    }

    override fun getViewResId(): Int {
        // This layout has to contain indexBarView, emptyView and headerFilterView, because
        // onAfterInitView looks them up by id.
        return R.layout.fragment_employee
    }
}
