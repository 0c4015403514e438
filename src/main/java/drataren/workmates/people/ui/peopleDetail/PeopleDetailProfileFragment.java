/*
 * Shows one employee's profile tab. The employee id comes from the arguments bundle, and the
 * profile, skill, settings, team and field-label streams returned by setupSubscribers fill
 * separate sections of the inflated layout. Every view field is assigned in onCreateContentView,
 * and the subscription handlers write into those views. _bindData stores the profile in _model and
 * the settings handler updates _isSpotlightEnable. Both then call _bindSpotlightData, so the
 * spotlight section is redrawn with whichever value arrived most recently. _skillEnabled is set
 * inside the combined skill stream and read by that same stream's handler.
 */
package drataren.workmates.people.ui.peopleDetail;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import drataren.android.common.infrastructure.lifeCycle.FragmentBase;
import drataren.android.common.infrastructure.subscriptionInfo.DataView;
import drataren.android.common.infrastructure.subscriptionInfo.SubscriptionInfo;
import drataren.android.redux.actions.ActionBase;
import drataren.android.redux.stores.StoreFactory;
import drataren.android.utils.structure.ImmutableSet;
import drataren.workmates.R;
import drataren.workmates.account.store.AuthenticationStore;
import drataren.workmates.people.business.PeopleHelper;
import drataren.workmates.people.models.CreateSkillModel;
import drataren.workmates.people.models.ExtraPeopleUIModel;
import drataren.workmates.people.models.FieldDetailModel;
import drataren.workmates.people.models.PeopleDetailUIModel;
import drataren.workmates.people.models.PeopleSkill;
import drataren.workmates.people.models.PeopleUIModel;
import drataren.workmates.people.models.SkillItem;
import drataren.workmates.people.models.constants.SecurityRoleType;
import drataren.workmates.people.store.PeopleStore;
import drataren.workmates.people.store.PeopleUISource;
import drataren.workmates.people.store.actions.SyncProfileAction;
import drataren.workmates.people.store.actions.SyncSkillAction;
import drataren.workmates.people.ui.SkillContentView;
import drataren.workmates.people.ui.TeamDataView;
import drataren.workmates.setting.business.SettingHelper;
import drataren.workmates.setting.models.ExtraSettingModel;
import drataren.workmates.setting.models.SettingsModel;
import drataren.workmates.setting.store.SettingStore;
import drataren.workmates.setting.store.TenantStore;
import drataren.workmates.setting.store.actions.GetSettingsAction;
import drataren.workmates.shared.utilities.CollectionHelper;
import drataren.workmates.shared.utilities.DateTimeHelper;
import drataren.workmates.shared.utilities.StringHelper;
import drataren.workmates.shared.utilities.UIHelper;
import drataren.workmates.social.business.SocialItemUIHelper;
import drataren.workmates.social.helpers.SpotlightHelper;
import drataren.workmates.social.models.LeaveTypeDisplayConfig;
import drataren.workmates.social.models.item.SpotlightQuestionAndAnswer;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func4;

/**
 * The fields hold views found once in the inflated layout, plus flags that later subscription
 * updates overwrite.
 */
public class PeopleDetailProfileFragment extends FragmentBase {
    private UserAdministrationViewHolder _userAdmin;
    /**
     * Bundle key written by buildBundle and read in onCreateContentView, so the two must keep
     * using this same constant.
     */
    private static final String EMPLOYEE_ID = "$employeeId";

    private TextView _txtEmptyState;
    private String _employeeId;
    private UIHelper _uiHelper;

    private View _viewSpotlight;
    /**
     * The initial value is replaced in onCreateContentView from cached settings and again by the
     * settings subscription.
     */
    private boolean _isSpotlightEnable = false;
    private TextView _txtAboutMeTitle;
    private TextView _txtFunThingTitle;
    private TextView _txtResponsibilityTitle;
    private SkillContentView _skillContentView;
    private TextView _txtEmptySkill;
    private View _viewSkill;
    /**
     * The initial value is replaced in onCreateContentView and then by every emission of the
     * combined skill stream.
     */
    private boolean _skillEnabled = false;
    private LinearLayout _viewNetwork;
    /**
     * Last profile passed to _bindData. It stays null until the first profile arrives, and
     * _bindSpotlightData does nothing while it is null.
     */
    private PeopleUIModel _model;
    private TeamDataView _teamDataView;
    private View _contentView;
    private View _seeOnWebView;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        _contentView = inflater.inflate(R.layout.people_detail_profile, container, false);
        _uiHelper = new UIHelper(_contentView);
        // Arguments are expected to come from buildBundle. If the key is absent, _employeeId is
        // null, and the web link click then returns without acting.
        _employeeId = getArguments().getString(EMPLOYEE_ID);

        _viewSkill = _contentView.findViewById(R.id.viewSkill);
        _txtEmptySkill = (TextView) _contentView.findViewById(R.id.txtEmptySkill);
        _viewSpotlight = _contentView.findViewById(R.id.viewSpotlight);
        _skillContentView = (SkillContentView) _contentView.findViewById(R.id.skillContentView);
        _viewNetwork = (LinearLayout) _contentView.findViewById(R.id.viewNetwork);

        _userAdmin = new UserAdministrationViewHolder(_contentView.findViewById(R.id.viewUserAdminContainer));

        _txtAboutMeTitle = (TextView) _contentView.findViewById(R.id.txtAboutMeTitle);
        _txtFunThingTitle = (TextView) _contentView.findViewById(R.id.txtFunThingTitle);
        _txtResponsibilityTitle = (TextView) _contentView.findViewById(R.id.txtResponsibilityTitle);

        _seeOnWebView = _contentView.findViewById(R.id.seeOnWebView);
        // The web profile link is shown only when the current tenant is not the workmate tenant.
        UIHelper.setVisibility(_seeOnWebView, !SettingStore.instance.isWorkmateTenant());

        _seeOnWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the web profile needs both a view (for its context) and a non-empty
                // employee id. Otherwise the click is ignored.
                if (v == null || StringHelper.isEmpty(_employeeId)) {
                    return;
                }

                PeopleHelper.openProfileOnWeb(v.getContext(), _employeeId);
            }
        });

        // The network section is drawn with a software layer instead of a hardware layer.
        _viewNetwork.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Built here because setupSubscribers returns this same instance as one of its
        // subscriptions.
        _teamDataView = new TeamDataView(_viewNetwork, _employeeId);

        // These are starting values from the cached settings. The skill flag is later reset by the
        // combined skill stream, and the spotlight flag by the settings subscription.
        SettingsModel settingsModel = SettingStore.instance.getSettingsModel();
        _skillEnabled = SettingStore.instance.isSkillEnabled();
        _isSpotlightEnable = SettingHelper.isSpotlightEnabled(settingsModel.tenant);

        return _contentView;
    }

    @Override
    protected SubscriptionInfo[] setupSubscribers() {
        // Five subscriptions in order: profile, skills, settings, team data, and tenant field
        // labels. Each one drives its own part of the screen.
        return new SubscriptionInfo[]{
                new DataView<PeopleDetailUIModel>() {
                    @Override
                    protected ActionBase onSyncData() {
                        // Action that refreshes this employee's profile, so the profile data
                        // source can emit current values.
                        return new SyncProfileAction(_employeeId);
                    }

                    @Override
                    protected Observable<PeopleDetailUIModel> createDataSource() {
                        return new PeopleUISource().profileFullPeople(_employeeId);
                    }

                    @Override
                    protected void onDataChanging(PeopleDetailUIModel model) {
                        // The profile model is passed to _bindData. It compiles there, so
                        // PeopleDetailUIModel is assignable to PeopleUIModel.
                        _bindData(model);
                    }
                },

                new SubscriptionInfo<ExtraPeopleUIModel>() {
                    @Override
                    protected Observable<ExtraPeopleUIModel> createDataSource() {
                        // combineLatest emits only after all four sources have emitted once, then
                        // again whenever any of them emits. The Boolean from the width stream is
                        // ignored; it only re-runs the layout, because _bindSkillData reads the
                        // skill view's current width.
                        return Observable.combineLatest(
                                _skillContentView.obsWidth,
                                SettingStore.instance.obsExtraSetting,
                                StoreFactory.get(PeopleStore.class).obsPeopleSkill,
                                StoreFactory.get(PeopleStore.class).obsSkillModel,
                                new Func4<Boolean, ExtraSettingModel, Map<String, PeopleSkill>, CreateSkillModel, ExtraPeopleUIModel>() {
                                    @Override
                                    public ExtraPeopleUIModel call(Boolean isLoadFisrt, ExtraSettingModel extraSettingModel, Map<String, PeopleSkill> map, CreateSkillModel skillModel) {

                                        // This updates the shared skill flag as a side effect, so
                                        // onDataChanging below receives the value computed for
                                        // this same emission.
                                        _skillEnabled = extraSettingModel != null && extraSettingModel.tenant != null && extraSettingModel.tenant.isEmployeeSkillSectionEnabled;

                                        List<SkillItem> skillIds = new ArrayList<>();
                                        // The map is keyed by employee id. A missing entry gives
                                        // null and falls into the early return below.
                                        PeopleSkill peopleSkill = map.get(_employeeId);

                                        // If either the employee's skill ids or the skill catalog
                                        // is missing or empty, the result carries an empty skill
                                        // list.
                                        if (peopleSkill == null || skillModel == null || skillModel.skills == null || peopleSkill.skillIds == null ||
                                                CollectionHelper.isEmpty(peopleSkill.skillIds) || CollectionHelper.isEmpty(skillModel.skills)) {
                                            return new ExtraPeopleUIModel(peopleSkill, skillIds);
                                        }

                                        // Each of the employee's skill ids is resolved against the
                                        // catalog, keeping the employee's order. For example, ids
                                        // [a, b, c] against catalog {a, c} give [a, c] and set
                                        // needSync, because b was not found.
                                        boolean needSync = false;
                                        for (String skillId : peopleSkill.skillIds) {
                                            boolean isExist = false;
                                            for (SkillItem skillItem : skillModel.skills) {
                                                if (StringHelper.equals(skillId, skillItem.id)) {
                                                    isExist = true;
                                                    skillIds.add(skillItem);
                                                    break;
                                                }
                                            }
                                            if (!isExist) {
                                                needSync = true;
                                            }
                                        }

                                        if (needSync) {
                                            // One unknown id is enough to start a catalog sync.
                                            // The result returned below still holds the skills
                                            // that were found.
                                            new SyncSkillAction().start();
                                        }

                                        return new ExtraPeopleUIModel(peopleSkill, skillIds);
                                    }
                                }
                        );
                    }

                    @Override
                    protected void onDataChanging(ExtraPeopleUIModel extraModel) {
                        // The flag passed here is the one the combine function just set.
                        _bindSkillData(_skillEnabled, extraModel);
                    }
                },

                new DataView<SettingsModel>() {
                    @Override
                    protected Observable<SettingsModel> createDataSource() {
                        return SettingStore.instance.settingModel(true);
                    }

                    @Override
                    protected void onDataChanging(SettingsModel model) {
                        // The flag is stored before the redraw because _bindSpotlightData reads
                        // it. The network section is shown only when the tenant enables the
                        // company network.
                        _isSpotlightEnable = model.tenant.isSpotlightEnabled;
                        _bindSpotlightData();
                        _viewNetwork.setVisibility(model.tenant.showCompanyNetwork ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected ActionBase onSyncData() {
                        return new GetSettingsAction();
                    }
                },

                _teamDataView,

                new SubscriptionInfo<List<FieldDetailModel>>() {
                    @Override
                    protected Observable<List<FieldDetailModel>> createDataSource() {
                        // Without a TenantStore, the data source is null. Otherwise each set of
                        // field definitions is turned into a list for _bindAboutMeTitle.
                        TenantStore store = StoreFactory.get(TenantStore.class);
                        return store == null ? null : store.obsField.map(new Func1<ImmutableSet<FieldDetailModel>, List<FieldDetailModel>>() {
                            @Override
                            public List<FieldDetailModel> call(ImmutableSet<FieldDetailModel> set) {
                                return set.toList();
                            }
                        });
                    }

                    @Override
                    protected void onDataChanging(List<FieldDetailModel> list) {
                        _bindAboutMeTitle(list);
                    }
                }
        };
    }

    /**
     * Builds the arguments this fragment reads its employee id from in onCreateContentView.
     */
    public static Bundle buildBundle(String employeeId) {
        Bundle args = new Bundle();
        args.putString(EMPLOYEE_ID, employeeId);
        return args;
    }

    /**
     * Rebuilds the spotlight question list from the stored profile and the current enable flag. It
     * is called after each profile bind and each settings update.
     */
    private void _bindSpotlightData() {
        if (_model == null) {
            return;
        }
        List<SpotlightQuestionAndAnswer> questions = SpotlightHelper.getAllQuestions(getContext(), _model.people.spotlight);
        // The section is visible only when spotlight is enabled and at least one question exists.
        // Questions with empty answers are then skipped row by row.
        _viewSpotlight.setVisibility((questions.size() > 0 && _isSpotlightEnable) ? View.VISIBLE : View.GONE);

        if (questions.size() > 0 && _isSpotlightEnable) {
            LinearLayout viewSpolightContainer = (LinearLayout) _viewSpotlight.findViewById(R.id.viewSpotlightContainer);
            // Old rows are cleared first, so repeated binds replace the list instead of appending
            // to it.
            viewSpolightContainer.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(getContext());

            for (SpotlightQuestionAndAnswer model : questions) {
                if (StringHelper.isEmpty(model.answer)) {
                    continue;
                }

                // These views are inflated without a parent, so their XML layout attributes do not
                // apply. The answer view therefore gets explicit layout params below.
                TextView textView = (TextView) inflater.inflate(R.layout.spotlight_question, null);
                textView.setTextColor(getResources().getColor(R.color.text_second_color));
                textView.setText(StringHelper.trim(model.question));
                viewSpolightContainer.addView(textView);

                textView = (TextView) inflater.inflate(R.layout.spotlight_answer, null);
                textView.setTextColor(getResources().getColor(R.color.text_primary_color));
                textView.setText(StringHelper.trim(model.answer));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins are in pixels: 10 above and 20 below each answer, which separates one
                // question-and-answer pair from the next.
                params.setMargins(
                        0,
                        10,
                        0,
                        20
                );
                textView.setLayoutParams(params);

                viewSpolightContainer.addView(textView);
            }
        }
    }

    /**
     * Replaces a section heading with the tenant's label for each field whose name matches one of
     * the three about sections. Headings with no matching field keep their layout text, and if
     * several entries match, the last one wins.
     */
    private void _bindAboutMeTitle(List<FieldDetailModel> list) {
        if (list == null) {
            return;
        }

        for (FieldDetailModel model : list) {
            if (PeopleHelper.aboutMe(model.fieldName)) {
                this._txtAboutMeTitle.setText(model.fieldLabel);
            }

            if (PeopleHelper.funThings(model.fieldName)) {
                this._txtFunThingTitle.setText(model.fieldLabel);
            }

            if (PeopleHelper.responseAtWork(model.fieldName)) {
                this._txtResponsibilityTitle.setText(model.fieldLabel);
            }
        }
    }

    /**
     * Applies one profile to every section. It sets the border colour, decides visibility from
     * read permissions and empty values, fills the texts, and then redraws spotlight and the admin
     * panel.
     */
    private void _bindData(final PeopleUIModel model) {
        if (model == null) {
            return;
        }

        this._model = model;
        // An inactive user gets the gray450 border. An active user gets color_A0D075 when
        // PeopleHelper reports time-off leave, colorPrimary when only hasTimeOff is set, and
        // otherwise the secondary icon colour of the leave status.
        int borderColor = 0;
        LeaveTypeDisplayConfig leaveTypeDisplayConfig = SocialItemUIHelper.getLeaveDisplayConfig(model.people.leaveStatus);
        if (model.people.isActiveUser()) {
            if (PeopleHelper.hasTimeOffLeave(model.hasTimeOff, model.people)) {
                borderColor = getResources().getColor(R.color.color_A0D075);
            } else if (model.hasTimeOff) {
                borderColor = getResources().getColor(R.color.colorPrimary);
            } else {
                borderColor = leaveTypeDisplayConfig.iconSecondaryColor;
            }
        } else {
            borderColor = getResources().getColor(R.color.gray450);
        }

        // Each section gets its own drawable from _setColorBorderTop, so the sections do not share
        // mutable drawable state.
        _viewSpotlight.setBackground(_setColorBorderTop(borderColor));
        _contentView.findViewById(R.id.viewAboutMe).setBackground(_setColorBorderTop(borderColor));
        _contentView.findViewById(R.id.viewWork).setBackground(_setColorBorderTop(borderColor));
        _contentView.findViewById(R.id.viewContacInformation).setBackground(_setColorBorderTop(borderColor));
        _contentView.findViewById(R.id.viewLink).setBackground(_setColorBorderTop(borderColor));
        _contentView.findViewById(R.id.viewSkill).setBackground(_setColorBorderTop(borderColor));


        //EMPTY STATE
        _txtEmptyState = (TextView) _contentView.findViewById(R.id.txtEmptyState);
        // Without a permissions object, every permission flag below is false, and short-circuiting
        // avoids reading readableFields from null.
        boolean hasPermissions = model.people.permissions != null;
        boolean isEmptyAboutMe = StringHelper.isEmpty(model.people.aboutMe);
        boolean isEmptyFunThing = StringHelper.isEmpty(model.people.funThingsAboutMe);
        boolean isEmptyResponsibility = StringHelper.isEmpty(model.people.responsibilitiesAtWork);
        boolean hasPermissionAboutMe = hasPermissions && PeopleHelper.aboutMePermission(model.people.permissions.readableFields);
        boolean hasPermissionFunThing = hasPermissions && PeopleHelper.funThingsPermission(model.people.permissions.readableFields);
        boolean hasPermissionResponsibility = hasPermissions && PeopleHelper.responseAtWorkPermission(model.people.permissions.readableFields);
        // The empty-state text appears only when all three about fields are empty and the viewer
        // may read at least one of them.
        if (isEmptyAboutMe && isEmptyFunThing && isEmptyResponsibility &&
                (hasPermissionAboutMe || hasPermissionFunThing || hasPermissionResponsibility)) {

            _txtEmptyState.setText(String.format("Look like %s hasn't filled out his/her profile yet.", model.people.firstName));
            _txtEmptyState.setVisibility(View.VISIBLE);

        } else {
            _txtEmptyState.setVisibility(View.GONE);
        }

        // Each about row is shown only when its field is readable and non-empty.
        _uiHelper.setHidden(R.id.viewSomethingYourself, !hasPermissionAboutMe || isEmptyAboutMe);
        _uiHelper.setHidden(R.id.viewFunthingYourself, !hasPermissionFunThing || isEmptyFunThing);
        _uiHelper.setHidden(R.id.viewReponsibilityAtWork, !hasPermissionResponsibility || isEmptyResponsibility);
        // The about section is hidden only when none of its three fields is readable. When they
        // are readable but empty, it stays visible so the empty-state text can show.
        _uiHelper.setHidden(R.id.viewAboutMe, !hasPermissionAboutMe && !hasPermissionFunThing && !hasPermissionResponsibility);

        //CONTACT INFORMATION
        boolean isEmptyEmail = StringHelper.isEmpty(model.people.email);
        boolean isEmptySkypeName = StringHelper.isEmpty(model.people.skypeName);
        boolean isEmptyWorkPhone = StringHelper.isEmpty(model.people.workPhone);
        boolean isEmptyCellPhone = StringHelper.isEmpty(model.people.cellPhone);
        boolean isEmptyHangoutsUsername = StringHelper.isEmpty(model.people.hangoutsUsername);
        boolean isEmptyPersonalEmail = StringHelper.isEmpty(model.people.personalEmail);

        boolean hasPermissionEmail = hasPermissions && PeopleHelper.emailPermission(model.people.permissions.readableFields);
        boolean hasPermissionSkypeName = hasPermissions && PeopleHelper.skypeNamePermission(model.people.permissions.readableFields);
        boolean hasPermissionHangout = hasPermissions && PeopleHelper.hangOutPermission(model.people.permissions.readableFields);
        boolean hasPermissionWorkPhone = hasPermissions && PeopleHelper.workPhonePermission(model.people.permissions.readableFields);
        boolean hasPermissionCellPhone = hasPermissions && PeopleHelper.cellPhonePermission(model.people.permissions.readableFields);
        boolean hasPermissionPersonalEmail = hasPermissions && PeopleHelper.personalEmailPermission(model.people.permissions.readableFields);
        // Skype and Hangouts rows, and the Twitter link, also depend on this messaging setting.
        boolean isMessageEnabled = SettingStore.instance.isMessageEnabled();

        _uiHelper.setHidden(R.id.viewEmail, !hasPermissionEmail || isEmptyEmail);
        _uiHelper.setHidden(R.id.viewSkype, !hasPermissionSkypeName || !isMessageEnabled || isEmptySkypeName);
        _uiHelper.setHidden(R.id.viewHangout, !hasPermissionHangout || !isMessageEnabled || isEmptyHangoutsUsername);
        _uiHelper.setHidden(R.id.viewWorkPhone, !hasPermissionWorkPhone || isEmptyWorkPhone);
        _uiHelper.setHidden(R.id.viewMobilePhone, !hasPermissionCellPhone || isEmptyCellPhone);
        _uiHelper.setHidden(R.id.viewPersonalEmail, !hasPermissionPersonalEmail || isEmptyPersonalEmail);
        // The whole contact block collapses when all six values are empty, or when the viewer
        // lacks all six of the listed read permissions.
        _uiHelper.setHidden(R.id.viewContacInformation,
                (isEmptyEmail && isEmptySkypeName && isEmptyWorkPhone && isEmptyCellPhone && isEmptyHangoutsUsername && isEmptyPersonalEmail) ||
                        (!hasPermissionEmail && !hasPermissionSkypeName && !hasPermissionHangout && !hasPermissionWorkPhone && !hasPermissionCellPhone && !hasPermissionPersonalEmail));

        //LINK
        _uiHelper.setHidden(R.id.viewLink, !isMessageEnabled || StringHelper.isEmpty(model.people.twitterHandle) ||
                !hasPermissions || !PeopleHelper.twitterPermission(model.people.permissions.readableFields));

        //WORK
        boolean isEmptyBirthDate = model.people.birthDate == null;
        boolean isEmptyStartDate = model.people.startDate == null;
        boolean isEmptyLocation = StringHelper.isEmpty(model.people.locationName);
        boolean isEmptyDepartment = StringHelper.isEmpty(model.people.departmentName);
        boolean hasPermissionLocation = hasPermissions && PeopleHelper.locationPermission(model.people.permissions.readableFields);
        boolean hasPermissionBirthDate = hasPermissions && PeopleHelper.birthDayPermission(model.people.permissions.readableFields);
        boolean hasPermissionStartDate = hasPermissions && PeopleHelper.startDatePermission(model.people.permissions.readableFields);
        boolean hasPermissionDepartment = hasPermissions && PeopleHelper.departmentPermission(model.people.permissions.readableFields);

        // The work block is hidden when none of its four fields is readable, or when all four are
        // empty. Each row below is then hidden on its own permission and value.
        _uiHelper.setHidden(R.id.viewWork,
                (!hasPermissionLocation && !hasPermissionBirthDate && !hasPermissionStartDate && !hasPermissionDepartment)
                        || (isEmptyBirthDate && isEmptyStartDate && isEmptyLocation && isEmptyDepartment)
        );
        _uiHelper.setHidden(R.id.viewLocation, !hasPermissionLocation || isEmptyLocation);
        _uiHelper.setHidden(R.id.viewDateBorn, !hasPermissionBirthDate || isEmptyBirthDate);
        _uiHelper.setHidden(R.id.viewDepartment, !hasPermissionDepartment || isEmptyDepartment);
        _uiHelper.setHidden(R.id.viewDateStartWork, !hasPermissionStartDate || isEmptyStartDate);

        //BIND UI
        _uiHelper.setTextView(R.id.txtTellUsSomeThingYourself, StringHelper.trim(model.people.aboutMe));
        _uiHelper.setTextView(R.id.txtFunThingYourself, StringHelper.trim(model.people.funThingsAboutMe));
        _uiHelper.setTextView(R.id.txtWhatAreYourDayToDayResponsibilityAtWork, StringHelper.trim(model.people.responsibilitiesAtWork));
        _uiHelper.setTextView(R.id.txtDepartment, "Works in " + StringHelper.trim(model.people.departmentName));
        _uiHelper.setTextView(R.id.txtEmail, StringHelper.trim(model.people.email));
        _uiHelper.setTextView(R.id.txtPersonalEmail, StringHelper.trim(model.people.personalEmail));
        _uiHelper.setTextView(R.id.txtSkype, StringHelper.trim(model.people.skypeName));
        _uiHelper.setTextView(R.id.txtHangouts, StringHelper.trim(model.people.hangoutsUsername));

        _uiHelper.setPhone(R.id.txtWorkPhone, model.people.workPhone);
        _uiHelper.setPhone(R.id.txtMobilePhone, model.people.cellPhone);

        _uiHelper.setTextView(R.id.txtLocation, "Lives in " + StringHelper.trim(model.people.locationName));

        // The birth date text is written only when a date exists. Otherwise the row is hidden and
        // its text is left as it was.
        if (model.people.birthDate != null) {
            _uiHelper.setTextView(R.id.txtDateBorn, String.format("Born on %s", DateTimeHelper.format(model.people.birthDate, "MMMM dd")));
        }

        // The start text is chosen in order: "Started Today", then "Started Yesterday", then the
        // weekday for dates within the last week, and otherwise an ordinal date. When the
        // elapsed-month string is non-empty, it is appended in parentheses.
        String elapsedMonth = DateTimeHelper.getElapsedMonth(model.people.startDate);
        _uiHelper.setTextView(R.id.txtDateStartWork, "Started " +
                (DateTimeHelper.isToday(model.people.startDate) ? "Today" :
                        (DateTimeHelper.isYesterday(model.people.startDate) ? "Yesterday" :
                        (DateTimeHelper.isInLastWeek(model.people.startDate)? "on " + DateTimeHelper.getDateOfWeek(model.people.startDate) :
                                "on " + DateTimeHelper.formatDateWithOrdinal(model.people.startDate))
                        )
                ) + (elapsedMonth.isEmpty() ? "" : String.format(" (%s)", elapsedMonth)));
        _uiHelper.setTextView(R.id.txtTwitter, StringHelper.trim(model.people.twitterHandle));

        _bindSpotlightData();

        // The administration panel is shown only to an HR admin viewing someone else's profile,
        // and it is filled only in that case.
        boolean isHrAdmin = AuthenticationStore.getUser().securityRole == SecurityRoleType.HrAdmin &&
                !StringHelper.equals(model.people.employeeId, AuthenticationStore.getUser().employeeId);
        _userAdmin.setVisibility(isHrAdmin);
        if (isHrAdmin) {
            _userAdmin.bindData(model);
        }
    }

    /**
     * Loads the top-border layer drawable and recolours its borderTopColor layer. mutate() gives
     * this copy its own state, so the colour change does not reach other drawables loaded from the
     * same resource. The layer with that id must be a GradientDrawable.
     */
    private LayerDrawable _setColorBorderTop(int color) {
        LayerDrawable shape = (LayerDrawable) getResources().getDrawable(R.drawable.border_top).mutate();
        GradientDrawable borderTopColor = (GradientDrawable) shape.findDrawableByLayerId(R.id.borderTopColor);
        borderTopColor.setColor(color);
        return shape;
    }

    /**
     * Lays the skills out as rounded chips in horizontal rows, wrapping by estimated width. A row
     * is full when the next chip's estimated width exceeds the space left.
     */
    private void _bindSkillData(Boolean isEnabledSkill, ExtraPeopleUIModel extraModel) {
        boolean canShowSkill = isEnabledSkill && extraModel != null && extraModel.people != null;
        // Cleared on every call, so each emission rebuilds the rows from scratch.
        _skillContentView.removeAllViews();
        _viewSkill.setVisibility(canShowSkill ? View.VISIBLE : View.GONE);

        if (!canShowSkill) {
            return;
        }

        boolean canShowSkillSearch = !CollectionHelper.isEmpty(extraModel.skills);
        _txtEmptySkill.setVisibility(canShowSkillSearch ? View.GONE : View.VISIBLE);
        _skillContentView.setVisibility(canShowSkillSearch ? View.VISIBLE : View.GONE);

        if (!canShowSkillSearch) {
            return;
        }

        // This is the view's current width, which is 0 before layout. The remainder then goes
        // negative, so every chip opens its own row until a later width emission triggers a
        // rebind.
        int parentWidth = _skillContentView.getWidth();
        // 4dp converted to pixels is the base unit: chip margins use it, vertical padding is 1.5
        // times it, and horizontal padding is 4 times it.
        int gabDp = UIHelper.convertDpToPx(_skillContentView, 4);
        int verticalGapDp = (int) (gabDp * 1.5f);
        int widthGabDp = gabDp * 4;
        // Remaining width of the current row; starts at 0 so the first skill opens a new row
        int width = 0;
        Context context = _skillContentView.getContext();
        int textColor = getResources().getColor(R.color.text_primary_color);

        LinearLayout linearLayout = null;

        for (SkillItem taggedSkill : extraModel.skills) {
            TextView textView = new TextView(context);
            textView.setBackgroundResource(R.drawable.round_border_bg);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setPadding(widthGabDp, verticalGapDp, widthGabDp, verticalGapDp);
            params.setMargins(gabDp, gabDp, gabDp, gabDp);
            textView.setLayoutParams(params);
            textView.setTextColor(textColor);
            textView.setText(taggedSkill.name);
            // The size is given in sp, and getTextSize returns pixels, which is the unit the
            // measurement below expects.
            textView.setTextSize(14f);
            // The estimate is two margins plus the text width plus two horizontal paddings. With a
            // 8px gap and 100px text, that is 16 + 100 + 64 = 180. In a 500px parent, chips of
            // 180px leave 320, then 140, and the third chip starts a new row.
            int currentViewWidth = gabDp * 2;
            currentViewWidth += UIHelper.measureTextWidth(taggedSkill.name, textView.getTextSize(), Typeface.DEFAULT);
            currentViewWidth += widthGabDp * 2;

            // A chip that does not fit the remainder opens a new row, and the remainder resets to
            // the full width. The first chip always takes this branch, so linearLayout is set
            // before the first addView.
            if (currentViewWidth > width) {
                linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                _skillContentView.addView(linearLayout);

                width = parentWidth;
            }

            width -= currentViewWidth;
            linearLayout.addView(textView);
        }
    }

    /**
     * Recolours only the web profile link's background; callers outside the fragment decide the
     * colour.
     */
    public void changeColor(int color) {
        _seeOnWebView.setBackgroundColor(color);
    }
}
