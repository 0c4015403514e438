/*
 * Shows a person's place in the org chart: their manager, themselves, and the first of their
 * direct reports with a count of the rest. The data source combines the latest people list with
 * the settings. It picks the employee by id and finds the manager and the reports among people who
 * pass the visibility check. onDataChanging then binds the three widgets, stops the loading
 * animation and hides sections with nothing to show. Ids kept from the last bind drive the click
 * listeners, which open a person's detail screen or the list of direct reports.
 */
package drataren.workmates.people.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.redux.actions.ActionBase;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.analytic.action.AnalyticAction;
import drataren.workmates.analytic.model.AnalyticType;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.People;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.TeamUIModel;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncPeopleListAction;
import drataren.workmates.people.ui.peopleDetail.PeopleDetailActivity;
import drataren.workmates.people.ui.peopleList.PeopleListActivity;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.shared.localize.LocalizeUtil;
import drataren.workmates.shared.ui.view.LoadingLayout;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;

import rx.Observable;
import rx.functions.Func2;

public class TeamDataView extends DataView<TeamUIModel> {
    private View _teamView;
    /**
     * Supplies the people stream that createDataSource combines with the settings.
     */
    private PeopleUISource _peopleUISource = new PeopleUISource();

    private final String _employeeId;

    /**
     * Direct report ids in sorted display order; rebuilt on each bind and read by the count and
     * direct report click listeners.
     */
    private final ArrayList<String> _directReportIds = new ArrayList<String>();
    /**
     * Set to an empty string when the last bind had no manager, which makes the manager click do
     * nothing.
     */
    private String _managerId;

    private LoadingLayout _loadingTeam;
    private View _managerView;
    private View _directReportView, _directHorDotLine;
    private View _managerNetworkView, _directReportNetworkView;
    private View _directReportCount;
    private TextView _txtManagerName, _txtManagerPosition;
    private TextView _txtEmpName, _txtEmpPosition;
    private TextView _txtDirectReportName, _txtDirectReportPosition;
    private TextView _txtDirectReportCount;
    private ImageView _imgManagerAvatar, _imgEmployeeAvatar, _imgDirectReportAvatar;

    public TeamDataView(View teamView, String empId) {
        super();

        this._teamView = teamView;
        this._employeeId = empId;
        teamView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The manager and direct report sections reuse the same child ids (viewNetworkWidget,
        // imgMain), so those are looked up inside each section's root rather than in the team
        // view.
        _managerView = findViewById(_teamView, R.id.manager_network_layout);
        _managerNetworkView = findViewById(_managerView, R.id.viewNetworkWidget);
        _managerNetworkView.setOnClickListener(_onManagerClickListener);

        _txtManagerName = (TextView) findViewById(_managerView, R.id.txtmanagername);
        _txtManagerPosition = (TextView) findViewById(_managerView, R.id.txtmanagerposition);
        _imgManagerAvatar = (ImageView) findViewById(_managerView, R.id.imgMain);

        _txtEmpName = (TextView) findViewById(_teamView, R.id.txtEmpname);
        _txtEmpPosition = (TextView) findViewById(_teamView, R.id.txtEmprole);
        _imgEmployeeAvatar = (ImageView) findViewById(_teamView, R.id.imgMainProf);

        _directReportView = findViewById(_teamView, R.id.direct_reportee_layout);
        _directReportCount = findViewById(_directReportView, R.id.numLayout);
        _directReportCount.setOnClickListener(_onCountClickListener);

        _directReportNetworkView = findViewById(_directReportView, R.id.viewNetworkWidget);
        _directReportNetworkView.setOnClickListener(_onDirectReportClickListener);

        _directHorDotLine = findViewById(_directReportView, R.id.horDotLine);
        _txtDirectReportCount = (TextView) findViewById(_directReportView, R.id.txtcountDirectReportees);
        _txtDirectReportName = (TextView) findViewById(_directReportView, R.id.txtdirectReporteeName);
        _txtDirectReportPosition = (TextView) findViewById(_directReportView,
                R.id.txtdirectReporteePosition);
        _imgDirectReportAvatar = (ImageView) findViewById(_directReportView, R.id.imgMain);

        _loadingTeam = (LoadingLayout) findViewById(teamView, R.id.loadingTeam);
        // The animation runs until the first non-null model reaches onDataChanging.
        _loadingTeam.startAnimation();
    }

    @Override
    protected ActionBase onSyncData() {
        return new SyncPeopleListAction();
    }

    @Override
    protected Observable<TeamUIModel> createDataSource() {
        // combineLatest emits only after both streams have emitted once, and again whenever either
        // one changes, so a settings change alone also rebuilds the model.
        return Observable.combineLatest(_peopleUISource.peoples(), SettingStore.instance.settingModel(false),
                new Func2<Collection<PeopleUIModel>, SettingsModel, TeamUIModel>() {
                    @Override
                    public TeamUIModel call(
                            Collection<PeopleUIModel> peopleUIModels, SettingsModel settingsModel) {

                        // A null result is ignored by onDataChanging, which leaves the loading
                        // animation running.
                        if (CollectionHelper.isEmpty(peopleUIModels)) {
                            return null;
                        }

                        PeopleUIModel manager = null;
                        PeopleUIModel employee = null;
                        ArrayList<PeopleUIModel> directReport = new ArrayList<>();
                        // The role is read on every emission, so a role change takes effect on the
                        // next people or settings update.
                        boolean isHrAdmin = AuthenticationStore.getSecurityRole() == SecurityRoleType.HrAdmin;


                        // The employee is chosen by id alone and does not go through the
                        // visibility check applied to the manager and reports.
                        for (PeopleUIModel peopleUIModel : peopleUIModels) {
                            if (StringHelper.equals(peopleUIModel.getId(), _employeeId)) {
                                employee = peopleUIModel;
                                break;
                            }
                        }

                        // If the id is not in the list, the model has no manager and no reports,
                        // and onDataChanging hides the team view.
                        if (employee != null) {
                            for (PeopleUIModel peopleUIModel : peopleUIModels) {

                                // check the status of other people to decide to display them as Direct reports or not
                                if (_isValidUser(peopleUIModel.people, isHrAdmin)) {
                                    // If several visible people match the manager id, the last one
                                    // in iteration order wins.
                                    if (StringHelper.equals(peopleUIModel.people.getId(), employee.people.managerId)) {
                                        manager = peopleUIModel;
                                    }

                                    // Reports are collected in source order here and sorted only
                                    // when bound.
                                    if (StringHelper.equals(employee.people.getId(), peopleUIModel.people.managerId)) {
                                        directReport.add(peopleUIModel);
                                    }
                                }
                            }
                        }

                        // The tenant flag travels in the model so that visibility can be decided
                        // in onDataChanging.
                        return new TeamUIModel(manager, employee, directReport, settingsModel.tenant.showCompanyNetwork);

                    }
                });
    }

    /**
     * Checks to see if the user should be displayed as Manager or Direct Report, or not
     * @param people the user to be checked
     * @param isHrAdmin the user logged-in into the App is either HR Admin, or not
     * @return true if the user should be displayed
     */
    private boolean _isValidUser(People people, boolean isHrAdmin) {
        // Example: an inactive record is hidden from everyone; an active record whose isActiveUser
        // is false is shown only to an HR admin.
        return people.isActive && (isHrAdmin || people.isActiveUser());
    }

    @Override
    protected void onDataChanging(TeamUIModel model) {
        if (model == null) {
            return;
        }

        boolean hasManager = model.manager != null;
        boolean hasDirectReport = !CollectionHelper.isEmpty(model.directReport);

        // Widgets are filled before visibility is set, so a section is already bound when it
        // becomes visible.
        _setManagerNetworkWidget(model.manager);
        _setEmployeeNetworkWidget(model.employee);
        _setDirectReportNetworkWidget(model.directReport);

        _loadingTeam.finishAnimation();

        _managerView.setVisibility(hasManager ? View.VISIBLE : View.GONE);
        _directReportView.setVisibility(hasDirectReport ? View.VISIBLE : View.GONE);
        // Example: with showCompanyNetwork true, a manager and no reports shows the team view with
        // only the manager section; with neither, or with the flag off, the whole team view is
        // hidden.
        _teamView.setVisibility(model.showCompanyNetwork && (hasManager || hasDirectReport) ? View.VISIBLE : View.GONE);
    }

    private void _setManagerNetworkWidget(PeopleUIModel people) {
        // With no manager the text fields keep their previous values, but onDataChanging hides the
        // section.
        _managerId = (people != null) ? people.getId() : "";
        _bindPeopleUIModel(people, false, _txtManagerName, _txtManagerPosition,
                _imgManagerAvatar);
    }

    private void _setEmployeeNetworkWidget(PeopleUIModel people) {
        _bindPeopleUIModel(people, true, _txtEmpName, _txtEmpPosition, _imgEmployeeAvatar);
    }

    private void _setDirectReportNetworkWidget(ArrayList<PeopleUIModel> directReport) {
        // Cleared first so that an empty list leaves no old ids for the click listeners.
        _directReportIds.clear();

        if (CollectionHelper.isEmpty(directReport))
            return;

        int size = directReport.size();

        // The model's list is sorted in place by localized short name, so the report shown and the
        // first id stored are the first by that order.
        Collections.sort(directReport, new Comparator<PeopleUIModel>() {
            @Override
            public int compare(PeopleUIModel model1, PeopleUIModel model2) {
                return LocalizeUtil.localeCompare(model1.people.getShortName(), model2.people.getShortName());
            }
        });

        for (PeopleUIModel mModel : directReport) {
            _directReportIds.add(mModel.getId());
        }

        _bindPeopleUIModel(directReport.get(0), false, _txtDirectReportName,
                _txtDirectReportPosition, _imgDirectReportAvatar);

        // Example: three reports show the first one plus "+ 2", with the count and dotted line
        // visible; a single report hides both.
        _txtDirectReportCount.setText(size > 1 ? "+ " + String.valueOf(size - 1) : "");
        _directHorDotLine.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
        _directReportCount.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
    }

    private void _bindPeopleUIModel(PeopleUIModel model, boolean isEmployee,
                                    TextView txtName, TextView txtPosition,
                                    ImageView imgAvatar) {
        // A null model leaves the previous text and image in place.
        if (model == null) {
            return;
        }

        People people = model.people;

        txtPosition.setText(people.positionName);
        txtName.setText(people.getShortName());
        UIHelper.setPeopleImageView(imgAvatar, PeopleHelper.getPeopleImageResourceUrl(people));
        // An empty or null position hides the view instead of leaving a blank field.
        txtPosition.setVisibility(StringHelper.isEmpty(people.positionName) ? View.GONE : View.VISIBLE);
    }

    private View.OnClickListener _onCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!CollectionHelper.isEmpty(_directReportIds)) {
                // The analytics event is sent before the list opens, and only when there is at
                // least one id.
                new AnalyticAction(AnalyticType.Dashboard, LocalizeUtil.localize.viewDirectReportDashboard()).start();
                PeopleListActivity.startActivity(_teamView.getContext(), _directReportIds, "Direct Reports");
            }
        }
    };

    private View.OnClickListener _onManagerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!StringHelper.isEmpty(_managerId)) {
                PeopleDetailActivity.startActivity(_teamView.getContext(), _managerId, _imgManagerAvatar);
            }
        }
    };

    private View.OnClickListener _onDirectReportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!CollectionHelper.isEmpty(_directReportIds)) {
                // Opens the first report in sorted order, the same one whose name and avatar are
                // shown, and passes that avatar view along with the id.
                PeopleDetailActivity.startActivity(_teamView.getContext(), _directReportIds.get(0), _imgDirectReportAvatar);
            }
        }
    };
}
